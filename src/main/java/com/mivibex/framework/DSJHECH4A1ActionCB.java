/*
 * Classifies three keys on model DSJ-HECH4A1 by intent action string into codes 0 to 5, one each
 * for press and release. A main-looper Handler then separates short from long presses with a 500
 * ms delay. Short camera and video presses rewrite szAction to a snapshot or record action, while
 * long presses of those keys post LED control requests from the handler. PTT works the other way
 * round: held past 500 ms it posts "sys.ptt.start", and release ends PTT only in that case.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class DSJHECH4A1ActionCB extends DefaultActionCB {
    /**
     * Distinct message codes per key, so pending-message checks for one key never see another's.
     */
    private final int VIDEO_LONG_PRESS = 1;
    private final int SNAPSHOT_LONG_PRESS = 2;
    private final int PTT_LONG_PRESS = 3;

    @Override
    public boolean isMatchDevice() {
        return (Build.MODEL.equals("DSJ-HECH4A1"));
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        PhlPostParams params = null;
        if (action.param != null) {
            params = (PhlPostParams) action.param;
        }
        if (action.szAction.equals("sys.customized")) {
            // A missing params, intent or action string ends the call without forwarding to the
            // superclass.
            if (params == null || params.intent == null || TextUtils.isEmpty(params.intent.getAction())) {
                return;
            }
            // Stays -1 for any other action string, which matches no case below, so the action is
            // forwarded unchanged.
            int key_code = -1;
            switch (Objects.requireNonNull(params.intent.getAction())) {
                //抓拍快~
                case "android.lynknex.action.CAMERA.up":
                    key_code = 5;
                    break;
                case "android.lynknex.action.CAMERA.down":
                    key_code = 4;
                    break;

                //录像
                case "android.lynknex.action.VIDEO.up":
                    key_code = 1;
                    break;
                case "android.lynknex.action.VIDEO.down":
                    key_code = 0;
                    break;

                //PTT
                case "com.lynknex.intent.action.PTT_START":
                    key_code = 2;
                    break;
                case "com.lynknex.intent.action.PTT_STOP":
                    key_code = 3;
                    break;

                default:
                    break;
            }
            switch (key_code) {
                case 4:
                    // E.g. released after 300 ms, the message is still queued, so it is removed
                    // and the action becomes "sys.snapshot"; released after 700 ms, the handler
                    // has already posted LED control and the action stays "sys.customized".
                    mHandler.sendEmptyMessageDelayed(SNAPSHOT_LONG_PRESS, 500);
                    break;
                case 5:
                    if (mHandler.hasMessages(SNAPSHOT_LONG_PRESS)) {
                        mHandler.removeMessages(SNAPSHOT_LONG_PRESS);
                        action.szAction = "sys.snapshot";
                    }
                    break;
                case 0:
                    mHandler.sendEmptyMessageDelayed(VIDEO_LONG_PRESS, 500);
                    break;
                case 1:
                    if (mHandler.hasMessages(VIDEO_LONG_PRESS)) {
                        mHandler.removeMessages(VIDEO_LONG_PRESS);
                        action.szAction = "sys.record";
                    }
                    break;
                case 2:
                    // The PTT start intent does not start talking at once; PTT begins only if the
                    // stop intent has not arrived within 500 ms.
                    mHandler.sendEmptyMessageDelayed(PTT_LONG_PRESS, 500);
                    break;
                case 3:
                    // A release before 500 ms cancels the pending start, and no PTT action is
                    // sent.
                    if (mHandler.hasMessages(PTT_LONG_PRESS)) {
                        mHandler.removeMessages(PTT_LONG_PRESS);
                    } else {
                        action.szAction = "sys.ptt.end";
                    }
                    break;
                default:
                    break;
            }
        }
        super.ActionCallback(action, context);
    }

    /**
     * Runs on the main looper, so long-press actions come from the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VIDEO_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.led.control",
                            new PhlPostParams(1, null, new PhlLedParams(7, 4))));
                    break;
                case SNAPSHOT_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.led.control",
                            new PhlPostParams(1, null, new PhlLedParams(5, 4))));
                    break;
                case PTT_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                    break;
                default:
                    break;
            }
        }
    };
}
