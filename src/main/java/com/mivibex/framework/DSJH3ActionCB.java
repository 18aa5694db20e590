/*
 * Maps KeyEvents carried in "sys.customized" intents on model "dsj_h3" to system actions. Key 286
 * starts PTT on press and ends it on release, giving hold-to-talk. Releases of five other codes
 * select snapshot, mark, record, SOS or audio recording, while any other key or action passes
 * through unchanged. Each replacement is a new SystemAction without param, and the superclass
 * receives it in place of the original.
 */
package com.mivibex.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.service.MCUApplication;

public class DSJH3ActionCB extends DefaultActionCB  {
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("dsj_h3");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        // mcu is reassigned from the application context on every call, and that context must be
        // an MCUApplication.
        mcu = (MCUApplication) context.getApplicationContext();
        if (action.szAction.equals("sys.customized")) {
            // Requires param to be a PhlPostParams whose intent carries EXTRA_KEY_EVENT; nothing
            // here checks for null.
            PhlPostParams params = (PhlPostParams) action.param;
            KeyEvent keyEvent = params.intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int nAction = keyEvent.getAction();
            if (nAction == KeyEvent.ACTION_DOWN) {
                if (keyEvent.getKeyCode() == 286) {
                    action = new SystemAction("sys.ptt.start");
                }
            } else if (nAction == KeyEvent.ACTION_UP) {
                // Codes not listed leave the action as "sys.customized" for the superclass.
                switch (keyEvent.getKeyCode()) {
                    case 27:
                        action = new SystemAction("sys.snapshot");
                        break;
                    case 89:
                        action = new SystemAction("sys.mark.file");
                        break;
                    case 130:
                        action = new SystemAction("sys.record");
                        break;
                    case 284:
                        action = new SystemAction("sys.sos");
                        break;
                    case 173:
                        action = new SystemAction("sys.record.audio");
                        break;
                    case 286:
                        action = new SystemAction("sys.ptt.end");
                        break;
                }
            }
        }
        // Receives the replacement action when one was chosen above, otherwise the original.
        super.ActionCallback(action, context);
    }
}
