/*
 * Handles replies broadcast back from a USB client. An enter-U-disk-mode reply shows a success or
 * failure toast based on the enterDiskValue extra. A ping reply sends message 701 to the
 * application connection's handler.
 */
package com.mivibex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

public class EnterStrongBroadCastReceiver extends BroadcastReceiver {

    private static final String REPLY_ENTER_U_DISK_MODE = "usbClient.to.mcu.enterUDiskMode";
    private static final String REPLY_MCU_PING = "usbClient.to.mcu.reply.ping";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d("MainService","EnterStrongBroadCastReceiver action: " + action);

        if (REPLY_ENTER_U_DISK_MODE.equals(action)) {
            int value = intent.getIntExtra("enterDiskValue", -1);
            // A missing extra defaults to -1, so an absent value is reported as failure like any
            // negative one. Values of 0 and above count as success.
            if (value < 0) {
                ToastUtils.showToast(context, context.getString(R.string.failedToOpenUDisk));
            } else {
                ToastUtils.showToast(context, context.getString(R.string.UDiskIsOpen));
            }
        } else if (REPLY_MCU_PING.equals(action)) {
            // USBClient 对 ping 的应答
            Log.d("USBClientTAG", "USBClient is run.");
            MCUApplication mcuApplication = (MCUApplication) context.getApplicationContext();
            // Anything thrown while getting the connection or handler, or while sending, is
            // caught, so onReceive returns normally.
            try {
                Handler handler = mcuApplication.getConnection()
                        .getHandler();
                BVHandlerUtils.sendMessage(handler, 701);
            } catch (Throwable e) {
            }
        }
    }

}
