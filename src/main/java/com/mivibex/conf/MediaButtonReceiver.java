/*
 * Handles media-button broadcasts. The play/pause, pause and play keys each toggle the conference
 * talk state through ConfSpeakPost, and previous and next are only logged. Every other action, key
 * or missing event is ignored.
 */
package com.mivibex.conf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.mivibex.service.MCUApplication;

/**
 * 媒体按键监听
 */

public class MediaButtonReceiver extends BroadcastReceiver {
    private static final String TAG = "MediaButtonReceiver";

    private MCUApplication mcu;

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        mcu = (MCUApplication) context.getApplicationContext();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        // A single press can produce several down and up callbacks, so acting only on ACTION_UP
        // handles each press once.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            // 	多个 按键行为 会发生多次回调（如ACTION_UP,ACTION_DOWN ,ACTION_UP） 只需要一个消息
            return;
        }

        int code = event.getKeyCode();
        // Set to 1 by any of the three play keys, which leads to a single postSpeak call.
        int mediaButton = 0;
        //播放/暂停键
        if (code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {

            mediaButton = 1;

        } else if (code == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            //暂停键
            mediaButton = 1;

        } else if (code == KeyEvent.KEYCODE_MEDIA_PLAY) {
            mediaButton = 1;
        }
        if (mediaButton == 1) {
            //在会议中，控制话筒通/断
            ConfSpeakPost.getConfSpeakPostInstance().postSpeak();
        }

        if (code == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            //上一首
            Log.d(TAG, "上一曲");

        }
        if (code == KeyEvent.KEYCODE_MEDIA_NEXT) {
            //下一首
            Log.d(TAG, "下一曲");
        }

    }

}
