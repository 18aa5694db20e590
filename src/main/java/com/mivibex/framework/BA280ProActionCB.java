/*
 * Maps the BA280 Pro's named key intents to actions, building on AWMActionCB. Each key has a
 * long-press intent and a release intent. A long press sets that key's flag and usually becomes an
 * LED control action carrying PhlLedParams. The next release sees the flag, clears it, and returns
 * without dispatching, so a long press never also fires the short-press action. A release without
 * the flag is a short press and maps to volume up, record, SOS, snapshot, audio record or mark
 * file.
 */
package com.mivibex.framework;

import android.content.Context;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.BA280ProPhl;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class BA280ProActionCB extends AWMActionCB {

    /**
     * Each flag starts false and is cleared by the matching release, so it covers just one press.
     */
    private boolean lightFlag,cameraFlag,videoFlag,audioFlag,sosFlag,markFlag;

    @Override
    public boolean isMatchDevice() {
        return BA280ProPhl.isBA280Pro();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(final SystemAction action,final Context context) {
        // Any failure while reading the intent action leaves action_str null, and the action is
        // then forwarded unchanged.
        String action_str = null;
        try {
            action_str = ((PhlPostParams) action.param).intent.getAction();
        }catch (Exception e){
        }
        if (action.szAction.equals("sys.customized")) {
            if (action_str != null) {
                if (action_str.equals("android.intent.action.LIGHT_UP")) {
                    // For example, LIGHT_LONG_PRESS sets the flag and opens LED (5,4). The
                    // following LIGHT_UP clears it and returns. A LIGHT_UP with no flag set
                    // becomes sys.volume.up.
                    if (lightFlag) {
                        lightFlag = false;
                        return;
                    }
                    action.szAction = "sys.volume.up";
                }else if (action_str.equals("android.intent.action.LIGHT_LONG_PRESS")) {
                    lightFlag = true;
                    // The existing param's object is replaced, so the LED arguments travel with
                    // the same action.
                    action.szAction = "sys.led.control";
                    ((PhlPostParams) action.param).object = new PhlLedParams(5, 4);
                }else if(action_str.equals("android.intent.action.VIDEO_UP")){
                    if (videoFlag) {
                        videoFlag = false;
                        return;
                    }
                    action.szAction = "sys.record";
                }else if(action_str.equals("android.intent.action.VIDEO_LONG_PRESS")) {
                    videoFlag = true;
                    action.szAction = "sys.led.control";
                    ((PhlPostParams) action.param).object = new PhlLedParams(7, 4);
                }else if(action_str.equals("android.intent.action.SOS_UP")) {
                    if (sosFlag) {
                        sosFlag = false;
                        return;
                    }
                    action.szAction = "sys.sos";
                }else if(action_str.equals("android.intent.action.LONG_PRESS_SOS_KEY")) {
                    // A long SOS press only sets the flag; the customized action itself still
                    // reaches the base class unchanged.
                    sosFlag = true;
                }else if(action_str.equals("android.intent.action.CAPTURE_UP")) {
                    if (cameraFlag) {
                        cameraFlag = false;
                        return;
                    }
                    action.szAction = "sys.snapshot";
                }else if(action_str.equals("android.intent.action.CAPTURE_LONG_PRESS")){
                    // A long capture press also takes a snapshot, so suppressing the following
                    // release prevents a second snapshot.
                    cameraFlag = true;
                    action.szAction = "sys.snapshot";
                }else if(action_str.equals("android.intent.action.AUDIO_UP")) {
                    if (audioFlag) {
                        audioFlag = false;
                        return;
                    }
                    action.szAction = "sys.record.audio";
                }else if(action_str.equals("android.intent.action.AUDIO_LONG_PRESS")) {
                    audioFlag = true;
                    action.szAction = "sys.led.control";
                    ((PhlPostParams) action.param).object = new PhlLedParams(6, 4);
                }else if(action_str.equals("android.intent.action.MARK_UP")) {
                    if (markFlag) {
                        markFlag= false;
                        return;
                    }
                    action.szAction = "sys.mark.file";
                }else if(action_str.equals("android.intent.action.MARK_LONG_PRESS")) {
                    markFlag = true;
                    action.szAction = "sys.led.control";
                    ((PhlPostParams) action.param).object = new PhlLedParams(4, 4);
                }
            }
        }
        super.ActionCallback(action, context);
    }
}
