package com.mivibex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The app-wide "mcu.broad.dialog" broadcast: one action whose "DialogBroadCast" extra names what
 * happened (for example "showSDCapacity" or "mpu.video.preview.update.ui").
 */
public class DialogBroadCast {

    public static void sendDialogBroadCast(String value, Context context) {
        Intent intent = new Intent(MCUDefine.MCU_Broad_Cast_Dialog);
        intent.putExtra(MCUDefine.MCU_Broad_Cast_Dialog_S_Key, value);
        context.sendBroadcast(intent);
    }

    /**
     * Registers a receiver for the dialog broadcast; unregister it through the same context.
     */
    public static void registerBoradcastReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MCUDefine.MCU_Broad_Cast_Dialog);
        context.registerReceiver(broadcastReceiver, intentFilter);
    }
}
