/*
 * Reads the KeyEvent from the customized intent's "keyevent" extra and renames the action by key
 * code. Releases of five keys map to record, audio record, PTT end, SOS and snapshot. Pressing key
 * 131 maps to PTT start, so that key works as hold-to-talk. Other keys and actions pass through
 * unchanged.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class M9k6853ActionCB extends DefaultActionCB {
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("full_k6853v1_64_6360");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        if(action.szAction.equals("sys.customized")){
            // There are no null checks here. A customized action must carry PhlPostParams with an
            // intent that holds a "keyevent" extra, or this throws.
            PhlPostParams params = (PhlPostParams) action.param;
            KeyEvent keyEvent = params.intent.getParcelableExtra("keyevent");
            int keyCode = keyEvent.getKeyCode();
            int keyAction = keyEvent.getAction();
            // Only key 131 acts on key down; every other mapped key acts on release.
            if (keyAction == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case 24:
                        // 录像
                        action.szAction = "sys.record";
                        break;
                    case 25:
                        // 录音
                        action.szAction = "sys.record.audio";
                        break;
                    case 131:
                        action.szAction = "sys.ptt.end";
                        break;
                    case 132:
                        action.szAction = "sys.sos";
                        break;
                    case 133:
                        action.szAction = "sys.snapshot";
                        break;
                }
            }else if(keyAction == KeyEvent.ACTION_DOWN){
                switch (keyCode) {
                    case 131:
                        action.szAction = "sys.ptt.start";
                        break;
                }
            }
        }
        // The action object is modified in place, so the caller's SystemAction also carries the
        // new name.
        super.ActionCallback(action, context);
    }


}
