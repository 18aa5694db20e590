/*
 * Logs the "zzx_state" integer extra of every broadcast it receives, or 999 when it is missing,
 * and does nothing else.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PPTBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra("zzx_state" ,999);
        Log.i("PPTBroadcastReceiver", "zzx_state------>" + state);
    }
}
