/*
 * Reacts to its broadcast by logging power-on and launching SplashActivity when the auto-boot
 * preference is on, with its default taken from MCULoadConfig. It also raises a POWER_ON warning
 * event, may speak a configured TTS message, and stores the current time as system_boot_time.
 */
package com.mivibex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SplashActivity;
import com.mivibex.service.MCUApplication;

public class MCUStartBroadcastReceiver extends BroadcastReceiver {

    public MCUStartBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        MCUApplication mcuApplication = (MCUApplication) context.getApplicationContext();
        SharedTools sharedTools = mcuApplication.getSharedTools();
        BVLog.Info(BVLog.MessageType.STATUS, "Power On");
        boolean bAutoBoot = sharedTools.getShareBoolean("mcu_auto_boot", MCULoadConfig.getDefaultAutoBoot());
        if (bAutoBoot) {
            Intent i = new Intent(context, SplashActivity.class);
            // Required because the activity is started from a receiver context, not from an
            // activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        // -1 disables the POWER_ON event, 0 fires it at once, and any other value delays it by
        // that many milliseconds on a Handler bound to the looper of the thread running onReceive.
        int eventDelay = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME, -1);
        if (eventDelay != -1) {
            if (eventDelay == 0) {
                EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.POWER_ON, mcuApplication.getCameraIndex());
            } else {
                new Handler().postDelayed(() -> EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.POWER_ON, mcuApplication.getCameraIndex()), eventDelay);
            }
        }

        String audioContent = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_POWER_ON_AUDIO_PLAY_INFO, "");
        if (!TextUtils.isEmpty(audioContent)) {
            // Speech plays only when the stored language value is "0", which is also the default,
            // and starts two seconds later on the main looper.
            String language = context.getSharedPreferences(context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE).getString(context.getString(R.string.KeyLanguage), "0");
            if (language != null && language.equals("0")) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> TTSManager.speak(context, audioContent), 2000);
            }
        }

        String currentTime = BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        // Overwritten on every delivery of the broadcast.
        sharedTools.setShareString("system_boot_time", currentTime);
    }
}
