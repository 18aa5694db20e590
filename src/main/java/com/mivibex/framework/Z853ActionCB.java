/*
 * Maps Z853 key events into framework actions by reading three int extras from the sys.customized
 * intent: key_code, key_event and key_status. For each known key code, the key_status and
 * key_event pair picks the action. A code or pair that is not listed keeps sys.customized. The
 * INFO key can also change the music volume directly. The action, rewritten or not, then goes to
 * DefaultActionCB.
 */
package com.mivibex.framework;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class Z853ActionCB extends DefaultActionCB {
    private final String TAG = this.getClass().getSimpleName();

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("Z853");
    }
    @Override
    public void init(Context context) {
        super.init(context);

    }
    @Override
    public void ActionCallback(SystemAction action, Context context) {
        PhlPostParams params = null;
        if(null != action.param){
            params = (PhlPostParams)action.param;
        }


        if(action.szAction.equals("sys.customized")){
            // Each extra reads 0 when missing, and key_code 0 matches no case, so such an intent
            // passes on unchanged.
            int keycode = params.intent.getIntExtra("key_code",0);
            int keyEvent = params.intent.getIntExtra("key_event",0);
            int keyStatus = params.intent.getIntExtra("key_status",0);
            Log.d(TAG,"keycode:"+keycode + " keyEvent:" + keyEvent + " keyStatus:" + keyStatus);
            switch (keycode){
                case 290:// PTT键
                    // Example: key 290 with status 1 and event 0 becomes an LED action carrying a
                    // type 1 PhlPostParams with PhlLedParams(7,4). Status 0 with event 1 gives
                    // sys.ptt.start, and status 1 with event 1 gives sys.ptt.end.
                    if(keyStatus ==1 && keyEvent==0){
                        action.szAction = "sys.led.control";
                        action.param = new PhlPostParams(1,null,new PhlLedParams(7,4));
                    }else if(keyStatus ==0 && keyEvent==1){
                        action.szAction = "sys.ptt.start";
                    }else if(keyStatus ==1 && keyEvent==1){
                        action.szAction = "sys.ptt.end";
                    }else if(keyStatus ==1 && keyEvent==2) {
                        action.szAction = "sys.led.control";
                        action.param = new PhlPostParams(1,null,new PhlLedParams(4,4));
                    }
                    break;
                case 27://OK键
                    if(keyStatus==1 && keyEvent ==0){
                        action.szAction = "sys.snapshot";
                    }else if(keyStatus==1 && keyEvent ==1){
                        action.szAction = "sys.led.control";
                        action.param = new PhlPostParams(1,null,new PhlLedParams(5,4));
                    }
                    break;
                case 135://INFO键
                    if(keyStatus==1 && keyEvent ==0){
                            action.szAction = "sys.record";
                    }else if(keyStatus==0 && keyEvent ==1){
                        // Status 0 with event 1 cycles the STREAM_MUSIC volume one step up at a
                        // time, showing the system volume UI. The action itself stays
                        // sys.customized.
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Example: with a maximum of 15, a current volume of 15 wraps to 0, while
                        // 14 is raised one step.
                        if (current == max){
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,AudioManager.FLAG_SHOW_UI);
                        }else {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        }
                    }
                    break;
                case 25://音量-
                    // Status 1 with event 1 gives sys.sos and with event 0 gives sys.mark.file;
                    // this inner break only leaves the switch early.
                    if(keyStatus==1 && keyEvent ==1){
                    action.szAction = "sys.sos";
                    break;
                    }else if(keyStatus==1 && keyEvent==0){
                        action.szAction = "sys.mark.file";
                    }
                    break;
                case 24://音量+
                    // Only status 1 is mapped: event 0 becomes sys.volume.up and event 1 becomes
                    // sys.record.audio.
                    if(keyStatus ==1){
                        if(keyEvent==0){
                        action.szAction = "sys.volume.up";
                        }else if (keyEvent==1){
                        action.szAction = "sys.record.audio";
                        }
                    }
                    break;
                default:
            }

        }

        super.ActionCallback(action, context);
    }



}
