/*
 * Turns F1 to F5 key broadcasts on C6Pro devices into short-press or long-press actions.
 * ActionCallback reads the action string of the Intent carried in a "sys.customized" action's
 * PhlPostParams. Each ACTION_DOWN schedules a per-key message on a main-looper Handler 1000 ms
 * ahead, and the matching ACTION_UP checks whether that message is still pending. If it is, the
 * press was short: the message is removed and the incoming action is renamed in place before
 * DefaultActionCB sees it. If it already ran, the handler has already posted the long-press action
 * itself.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.C6ProPhl;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class C6ProActionCB extends DefaultActionCB {

    /**
     * One message code per key; a pending message with that code is what marks a press as still
     * short.
     */
    private final int AUDIO_LONG_PRESS = 1001;
    private final int VIDEO_LONG_PRESS = 1002;
    private final int SOS_LONG_PRESS = 1003;
    private final int PHOTO_LONG_PRESS = 1004;
    private final int PTT_LONG_PRESS = 1005;

    /**
     * Bound to the main looper, so long-press actions are posted from the main thread whatever
     * thread delivered the key.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AUDIO_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.mark.file",null));
                    break;
                case VIDEO_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.led.control",new PhlPostParams(1,null,new PhlLedParams(7,4))));
                    break;
                case SOS_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.led.control",new PhlPostParams(1,null,new PhlLedParams(6,4))));
                    break;
                case PHOTO_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.led.control",new PhlPostParams(1,null,new PhlLedParams(5,4))));
                    break;
                case PTT_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start",null));
                    break;
            }
        }
    };

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public boolean isMatchDevice() {
        return C6ProPhl.isC6Pro();
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        PhlPostParams params = null;
        // The param is cast for every action that has one, not only customized ones.
        if (action.param != null) {
            params = (PhlPostParams) action.param;
        }
        if (action.szAction.equals("sys.customized")) {
            // These returns skip the base callback, so customized actions without an intent or
            // intent action go no further.
            if (params == null) return;
            if (params.intent == null) return;
            if (TextUtils.isEmpty(params.intent.getAction())) {
                return;
            }

            String intentAction = params.intent.getAction();
            if (intentAction.equals("com.android.KEYCODE_F4.ACTION_DOWN")) {
                // Example: a down at t=0 schedules AUDIO_LONG_PRESS at 1000 ms. An up at 600 ms
                // finds it pending and renames the action to sys.record.audio. An up at 1400 ms
                // finds nothing, because sys.mark.file was already posted, and the action passes
                // on as sys.customized.
                handler.sendEmptyMessageDelayed(AUDIO_LONG_PRESS, 1000);
            } else if (intentAction.equals("com.android.KEYCODE_F4.ACTION_UP")) {
                if (handler.hasMessages(AUDIO_LONG_PRESS)) {
                    handler.removeMessages(AUDIO_LONG_PRESS);
                    action.szAction = "sys.record.audio";
                }
            } else if (intentAction.equals("com.android.KEYCODE_F5.ACTION_DOWN")) {
                handler.sendEmptyMessageDelayed(VIDEO_LONG_PRESS, 1000);
            } else if (intentAction.equals("com.android.KEYCODE_F5.ACTION_UP")) {
                if (handler.hasMessages(VIDEO_LONG_PRESS)) {
                    handler.removeMessages(VIDEO_LONG_PRESS);
                    action.szAction = "sys.record";
                }
            } else if (intentAction.equals("com.android.KEYCODE_F1.ACTION_DOWN")) {
                handler.sendEmptyMessageDelayed(SOS_LONG_PRESS, 1000);
            } else if (intentAction.equals("com.android.KEYCODE_F1.ACTION_UP")) {
                if (handler.hasMessages(SOS_LONG_PRESS)) {
                    handler.removeMessages(SOS_LONG_PRESS);
                    action.szAction = "sys.sos";
                    // A short SOS press also posts a video upload alongside the renamed action.
                    EventBus.getDefault().post(new SystemAction("sys.upload.video",null));
                }
            } else if (intentAction.equals("com.android.KEYCODE_F3.ACTION_DOWN")) {
                handler.sendEmptyMessageDelayed(PHOTO_LONG_PRESS, 1000);
            } else if (intentAction.equals("com.android.KEYCODE_F3.ACTION_UP")) {
                if (handler.hasMessages(PHOTO_LONG_PRESS)) {
                    handler.removeMessages(PHOTO_LONG_PRESS);
                    action.szAction = "sys.snapshot";
                }
            } else if (intentAction.equals("com.android.KEYCODE_F2.ACTION_DOWN")) {
                // F2 works the other way round. Holding for 1 s starts PTT from the handler, and a
                // later release renames the action to sys.ptt.end. Releasing sooner cancels the
                // message, so nothing starts.
                handler.sendEmptyMessageDelayed(PTT_LONG_PRESS, 1000);
            } else if (intentAction.equals("com.android.KEYCODE_F2.ACTION_UP")) {
                if (handler.hasMessages(PTT_LONG_PRESS)) {
                    handler.removeMessages(PTT_LONG_PRESS);
                } else {
                    action.szAction = "sys.ptt.end";
                }
            }
        }

        // The action may have been renamed above; the base class receives the same object either
        // way.
        super.ActionCallback(action, context);
    }
}
