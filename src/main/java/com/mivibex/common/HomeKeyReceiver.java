/*
 * Handles system-dialog close broadcasts. When the reason is the home key and a recording is
 * running, it shows a toast and brings VideoPreviewActivity back to the front, so the home key
 * cannot leave the app during recording.
 */
package com.mivibex.common;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.mcu.R;
import com.mivibex.mcu.VideoPreviewActivity;
import com.mivibex.service.MCUApplication;

public class HomeKeyReceiver extends BroadcastReceiver {

    private final String SYSTEM_DIALOG_REASON_KEY = "reason";

    private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        // Broadcasts without a reason extra are ignored.
        if (reason == null) {
            return;
        }
        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
            MCUApplication mcuApplication = (MCUApplication) context.getApplicationContext();
            if (mcuApplication.getMPUApplication().getMpuShareDate().isRecord()) {
                ToastUtils.showToast(mcuApplication, mcuApplication.getString(R.string.Recording_unable_to_exit));
                Intent mainActivity = new Intent(context, VideoPreviewActivity.class);
                // NEW_TASK is needed because the receiver's context is not an activity. SINGLE_TOP
                // reuses the preview if it is already on top.
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent sender = PendingIntent.getActivity(context, 0, mainActivity, 0);
                try {
                    // Sending the PendingIntent starts the activity. If it was cancelled, only a
                    // stack trace is printed.
                    sender.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
