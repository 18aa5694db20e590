/*
 * Maps hardware key broadcasts on the DSJ-S1 model to app actions. A "sys.customized" action
 * carries a PhlPostParams whose Intent holds a KeyEvent under Intent.EXTRA_KEY_EVENT.
 * ActionCallback replaces the incoming action with a new SystemAction chosen by key code and press
 * direction, then passes the result to DefaultActionCB. Keys without a mapping pass the original
 * customized action through unchanged.
 */
package com.mivibex.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.C352Phl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class C352ActionCB extends DefaultActionCB {

    private SystemAction action;
    private static final String TAG = "C352ActionCB";
    private C352Phl c352Phl;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-S1");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }
    @Override
    public void ActionCallback(SystemAction action, Context context) {
        // Fetched on every call, so the LED call below uses whatever child peripheral PhlMgr holds
        // at that moment.
        c352Phl = (C352Phl) PhlMgr.getChildPhl();
        if (action.szAction.equals("sys.customized")) {
            PhlPostParams phlPostParams = (PhlPostParams) action.param;
            Intent intent = phlPostParams.intent;
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int eventAction = event.getAction();
            // Only key 286 reacts on press; all others react on release. This makes PTT
            // hold-to-talk: down on 286 gives sys.ptt.start and up gives sys.ptt.end.
            switch (eventAction) {
                case KeyEvent.ACTION_DOWN:
                    int keyCodeHall = event.getKeyCode();
                    switch (keyCodeHall) {
                        case 286:
                            // This assigns the method parameter, which shadows the field of the
                            // same name, so the replacement is what reaches super.ActionCallback.
                            action = new SystemAction("sys.ptt.start");
                            break;
                        default:
                            break;
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    int keyCode = event.getKeyCode();
                    switch (keyCode) {
                        case 286:
                            action = new SystemAction("sys.ptt.end");
                            break;
                        case 27:
                            action = new SystemAction("sys.snapshot");
                            break;
                        case 284:
                            action = new SystemAction("sys.sos");
                            break;
                        case 130:
                            action = new SystemAction("sys.record");
                            break;
                        case 173:
                            action = new SystemAction("sys.record.audio");
                            break;
                        case 89:
                            action = new SystemAction("sys.mark.file");
                            break;
                        case 119:
                            // Key 119 drives the LED directly and leaves the action unchanged, so
                            // the base class still sees the customized action.
                            c352Phl.openLED(6, 4);
                            break;
                        default:

                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        super.ActionCallback(action, context);
    }


}
