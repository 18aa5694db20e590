/*
 * Rewrites "sys.customized" key intents on the K2 model into standard action names, then always
 * hands the action to DefaultActionCB. It posts nothing itself: it changes the incoming
 * SystemAction's szAction, and sometimes its param, in place, so the parent callback dispatches
 * the rewritten action. Keys are read from the int extras key_code, key_event and key_status, each
 * defaulting to -1.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class K2ActionCB extends DefaultActionCB {

    public K2ActionCB() {
    }

    private final String TAG = "K2ActionCB";

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("K2");
    }


    @Override
    public void ActionCallback(SystemAction action, Context ctx) {
        PhlPostParams phlPostParams = null;
        if (action.param != null) {
            phlPostParams = (PhlPostParams) action.param;
        }

        if (action.szAction.equals("sys.customized")) {
            // A missing extra gives -1, which matches no case, so the action stays sys.customized.
            int keyCode = phlPostParams.intent.getIntExtra("key_code", -1);
            int keyEvent = phlPostParams.intent.getIntExtra("key_event", -1);
            int keyStatus = phlPostParams.intent.getIntExtra("key_status", -1);

            Log.d(TAG, "keyCode:"+keyCode + " keyEvent:"+keyEvent+" keyStatus:"+keyStatus);
            switch (keyCode) {
                // For volume up, volume down and camera, event 0 with status 1 picks the key's
                // main action, and event 1 with status 1 switches to LED control with
                // PhlLedParams(5, 4), (6, 4) or (7, 4). The new param keeps the original intent.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (keyEvent == 0 && keyStatus == 1) {
                        action.szAction = "sys.record.audio";
                    } else if (keyEvent == 1 && keyStatus == 1) {
                        action.szAction = "sys.led.control";
                        action.param = new PhlPostParams(1, phlPostParams.intent, new PhlLedParams(5, 4));
                    }
                    break;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (keyEvent == 0 && keyStatus == 1) {
                        action.szAction = "sys.sos";
                    } else if (keyEvent == 1 && keyStatus == 1) {
                        action.szAction = "sys.led.control";
                        action.param = new PhlPostParams(1, phlPostParams.intent, new PhlLedParams(6, 4));
                    }
                    break;

                case KeyEvent.KEYCODE_CAMERA:
                    if (keyEvent == 0 && keyStatus == 1) {
                        action.szAction = "sys.snapshot";
                    } else if (keyEvent == 1 && keyStatus == 1) {
                        action.szAction = "sys.led.control";
                        action.param = new PhlPostParams(1, phlPostParams.intent, new PhlLedParams(7, 4));
                    }
                    break;

                // Key 290 uses event 1 for both PTT edges: status 0 starts talking and status 1
                // ends it.
                case 290:
                    if (keyEvent == 1 && keyStatus == 0) {
                        action.szAction = "sys.ptt.start";
                    } else if (keyEvent == 1 && keyStatus == 1) {
                        action.szAction = "sys.ptt.end";
                    }
                    break;

                // Key 135 sends sys.record on event 0 with status 1 and marks the file on event 1
                // with status 0.
                case 135:
                    if (keyEvent == 0 && keyStatus == 1) {
                        action.szAction = "sys.record";
                    } else if (keyEvent == 1 && keyStatus == 0) {
                        action.szAction = "sys.mark.file";
                    }
                    break;
            }
        }
        // Combinations not listed leave szAction as sys.customized, so the parent gets the action
        // unchanged.
        super.ActionCallback(action, ctx);
    }
}
