package com.mivibex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by MainService for screen on and off. It only records the change in the log; the
 * service's own screen receiver handles the wake lock.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "screen status: " + intent.getAction());
    }
}
