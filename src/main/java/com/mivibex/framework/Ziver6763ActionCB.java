/*
 * On the device whose model is "ziver6737m_65_m0", each "sys.customized" action steps the music
 * volume up by one and wraps past 15 back to 0. The action then goes on to the default handling.
 */
package com.mivibex.framework;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;

public class Ziver6763ActionCB extends DefaultActionCB {

    private static final String TAG = "Ziver6763";
    private AudioManager mAudioManager;
    private int volume;
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("ziver6737m_65_m0");
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // ActionCallback reads mAudioManager, so init must run before the first action arrives.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        if (action.szAction.equals("sys.customized")) {
            // At volume 14 the value becomes 15, which is not above 15, so ADJUST_RAISE steps up
            // once and shows the volume UI. At 15 it becomes 16, so the volume is set straight to
            // 0 with no UI flag. The limit 15 is fixed here and is not read from the stream's
            // maximum.
            volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume ++;
            if (volume > 15) {
                volume = 0;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }else {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
        }
        super.ActionCallback(action, context);
    }
}
