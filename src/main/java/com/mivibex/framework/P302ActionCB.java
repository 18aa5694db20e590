/*
 * Reads the standard KEY_EVENT extra from customized intents. On key down, six key codes map to
 * new SystemActions for PTT start, snapshot, SOS, video record, audio record and file marking. On
 * key up, only PTT matters and yields sys.ptt.end, so PTT works as hold-to-talk while the other
 * keys fire on press. Unmatched events reach the superclass unchanged.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class P302ActionCB extends DefaultActionCB {
    private static final int P302_KEYCODE_PTT = 284;
    private static final int P302_KEYCODE_SOS = 286;
    private static final int P302_KEYCODE_CAMERA = 27;
    private static final int P302_KEYCODE_VID_RECORD = 287;
    private static final int P302_KEYCODE_AUD_RECORD = 288;
    private static final int P302_KEYCODE_BOOKMARK = 174;

    /**
     * Same values as KeyEvent.ACTION_UP and ACTION_DOWN, which getAction returns.
     */
    private static final int KEY_UP = 1;
    private static final int KEY_DOWN = 0;


    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("P302");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        if(action.szAction.equals("sys.customized")){
            PhlPostParams params = (PhlPostParams) action.param;
            // Customized actions must carry PhlPostParams with an intent holding this extra;
            // nothing here checks for null.
            KeyEvent event = (KeyEvent) params.intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            int actionStatus = event.getAction();
            // Any other action value, such as ACTION_MULTIPLE (2), matches neither case and leaves
            // the action unchanged.
            switch (actionStatus) {
                case KEY_DOWN:
                    int KeyCode = event.getKeyCode();
                    switch (KeyCode) {
                        case P302_KEYCODE_PTT:
                            // The action is replaced, not renamed, so the new SystemAction carries
                            // no parameters and the caller's object is left as it was.
                            action = new SystemAction("sys.ptt.start");
                            break;
                        case P302_KEYCODE_CAMERA:
                            action = new SystemAction("sys.snapshot");
                            break;
                        case P302_KEYCODE_SOS:
                            action = new SystemAction("sys.sos");
                            break;
                        case P302_KEYCODE_VID_RECORD:
                            action = new SystemAction("sys.record");
                            break;
                        case P302_KEYCODE_AUD_RECORD:
                            action = new SystemAction("sys.record.audio");
                            break;
                        case P302_KEYCODE_BOOKMARK:
                            action = new SystemAction("sys.mark.file");
                            break;
                    }
                    break;
                case KEY_UP:
                    int KeyCode1 = event.getKeyCode();
                    if (KeyCode1 == P302_KEYCODE_PTT) {
                        action = new SystemAction("sys.ptt.end");
                    }
                    break;
            }
        }
        super.ActionCallback(action, context);
    }
}
