/*
 * Holds one process-wide TextToSpeech engine in static fields. Every utterance is queued with
 * QUEUE_ADD. If the engine does not exist yet, speak creates it and stores the text as
 * pendingText. The init listener then sets the language and speaks that text once.
 */
package com.mivibex.common;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.mivibex.service.MCUApplication;

import java.util.Locale;

public class TTSManager {
    private static final String TAG = "TTSManager";
    private static TextToSpeech toSpeech;
    private static MCUApplication mcu;
    private static String pendingText;

    private static class TTSListener implements TextToSpeech.OnInitListener {

        @Override
        public void onInit(int status) {
            // On success, the language is set before the held text is spoken, and only then is the
            // pending slot cleared.
            if (status == TextToSpeech.SUCCESS) {
                Log.i(TAG, "TTS init success");
                setLanguage(mcu);
                if (pendingText != null) {
                    toSpeech.speak(pendingText, TextToSpeech.QUEUE_ADD, null);
                    pendingText = null;
                }
            } else {
                Log.w(TAG, "TTS init fail!");
            }
        }
    }

    public static void TTSInit(Context context) {
        try {
            mcu = (MCUApplication) context.getApplicationContext();
            toSpeech = new TextToSpeech(context, new TTSListener());
        } catch (Exception e) {
            // Failures, including a context whose application is not an MCUApplication, are only
            // printed.
            e.printStackTrace();
        }
    }

    public static void speak(Context context, String text) {
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        // Silence mode suppresses all speech. Quiet mode suppresses everything except the exact
        // text "Cancel quite Mode".
        if (mcu.getMcuShareDate().isSilenceModeEnable()) {
            Log.i(TAG, "静默模式");
            return;
        }
        if (mcu.getMcuShareDate().isQuiteMode() && !text.equals("Cancel quite Mode")) {
            return;
        }
        if (toSpeech == null) {
            // The static application is set before creation because the init listener passes it to
            // setLanguage.
            TTSManager.mcu = mcu;
            pendingText = text;
            toSpeech = new TextToSpeech(context, new TTSListener());
            return;
        }
        toSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    public static void setLanguage(Context context) {
        if (toSpeech != null) {
            Locale locale = MCULanguage.getLocale(context);
            // == compares identity, so only the Locale.TAIWAN constant itself is mapped to
            // Locale.CHINA.
            if (locale == Locale.TAIWAN) {
                locale = Locale.CHINA;
            }
            int result = toSpeech.setLanguage(locale);
            Log.i(TAG, "TTS setLanguage locale = " + locale + " result = " + result);
        } else {
            Log.w(TAG, "TTS not init");
        }
    }
}
