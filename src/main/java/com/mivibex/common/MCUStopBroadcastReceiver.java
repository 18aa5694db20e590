/*
 * Handles its broadcast as shutdown: speaks a configured TTS message when the stored language is
 * "0", sets bShutDown, logs power-off and exits the application.
 */
package com.mivibex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

public class MCUStopBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = getClass().getSimpleName();

    /**
     * Set to true on shutdown and never reset in this class; being public and static, any code can
     * read it.
     */
    public static boolean bShutDown = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "----------shut down");

        String audioContent = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_POWER_OFF_AUDIO_PLAY_INFO, "");
        if (!TextUtils.isEmpty(audioContent)) {
            String language = context.getSharedPreferences(context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE).getString(context.getString(R.string.KeyLanguage), "0");
            if (language != null && language.equals("0")) {
                // Speech is requested with no delay, just before exitApplication runs.
                TTSManager.speak(context, audioContent);
            }
        }

        bShutDown = true;
        BVLog.Info(BVLog.MessageType.STATUS, "Power Off");
        ((MCUApplication) context.getApplicationContext()).exitApplication();
    }

}
