/*
 * Separates short from long presses of three keys on model DSJ-HECC7A1 with delayed messages on a
 * main-looper Handler. Key-down queues a message 1000 ms ahead. On key-up, if that message is
 * still pending it is removed and the press counts as short, which rewrites szAction; otherwise
 * handleMessage has already posted the long-press action. The action always goes on to the
 * superclass.
 */
package com.mivibex.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class DSJHECC7A1ActionCB extends DefaultActionCB {
    private final String TAG = getClass().getSimpleName();

    @Override
    public boolean isMatchDevice() {
        return (Build.MODEL.equals("DSJ-HECC7A1"));
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        PhlPostParams params = null;
        if (action.param != null) {
            params = (PhlPostParams) action.param;
        }
        if (action.szAction.equals("sys.customized")) {
            // Requires a non-null PhlPostParams whose intent carries EXTRA_KEY_EVENT; a missing
            // param or event throws here.
            KeyEvent keyEvent = params.intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int keyCode = keyEvent.getKeyCode();
            int keyAction = keyEvent.getAction();
            Log.d(TAG, "keyCode:" + keyCode + " keyAction:" + keyAction);
            switch (keyCode) {
                //PTT键
                case 133:
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        // Hold-to-talk: e.g. held 1200 ms, the handler posts sys.ptt.start at 1000
                        // ms and release finds no pending message, so it becomes "sys.ptt.end".
                        // Released at 600 ms, the message is removed and no PTT action results.
                        handler.sendEmptyMessageDelayed(PTT_START, 1000);
                    } else if (keyAction == KeyEvent.ACTION_UP) {
                        if (handler.hasMessages(PTT_START)) {
                            handler.removeMessages(PTT_START);
                        } else {
                            action.szAction = "sys.ptt.end";
                        }
                    }
                    break;

                // Pic Key
                case 135:
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        // A long press starts video recording from the handler; a short press
                        // becomes "sys.snapshot". After a long press the release leaves the action
                        // unchanged.
                        handler.sendEmptyMessageDelayed(VIDEO_RECORD, 1000);
                    } else if (keyAction == KeyEvent.ACTION_UP) {
                        if (handler.hasMessages(VIDEO_RECORD)) {
                            handler.removeMessages(VIDEO_RECORD);
                            action.szAction = "sys.snapshot";
                        }
                    }
                    break;

                // Rec Key
                case 134:
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        // A long press posts an LED control request; a short press becomes
                        // "sys.record.audio".
                        handler.sendEmptyMessageDelayed(SWITCH_IR, 1000);
                    } else if (keyAction == KeyEvent.ACTION_UP) {
                        if (handler.hasMessages(SWITCH_IR)) {
                            handler.removeMessages(SWITCH_IR);
                            action.szAction = "sys.record.audio";
                        }
                    }
                    break;
            }
        }
        super.ActionCallback(action, context);
    }

    /**
     * Each key has its own message code, so hasMessages and removeMessages track each key
     * separately.
     */
    private final int PTT_START = 10;
    private final int VIDEO_RECORD = 11;
    private final int SWITCH_IR = 12;

    /**
     * Bound to the main looper, so long-press actions are posted from the main thread whatever
     * thread delivered the key.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PTT_START:
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start", new PhlPostParams(1, null, null)));
                    break;
                case VIDEO_RECORD:
                    EventBus.getDefault().post(new SystemAction("sys.record", new PhlPostParams(1, null, null)));
                    break;
                case SWITCH_IR:
                    EventBus.getDefault().post(new SystemAction("sys.led.control",
                            new PhlPostParams(1, null, new PhlLedParams(7, 4))));
                    break;
                default:
                    break;
            }
        }
    };
}
