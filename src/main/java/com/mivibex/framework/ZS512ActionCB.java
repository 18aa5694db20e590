/*
 * Turns raw hardware-key intents arriving as "sys.customized" actions into system actions, then
 * always passes the action on to the default handling. Recording keys become "sys.record" only in
 * the matching recording state. The F2, F1 and F7 keys tell a short press from a long one with a
 * 1000 ms delayed message on a main-thread handler. A release while that message is still queued
 * counts as a short press and may rewrite the action. If the message fires first, the handler
 * posts the long-press action on EventBus by itself.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.ZS512Phl;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class ZS512ActionCB extends DefaultActionCB {
    @Override
    public boolean isMatchDevice() {
        return ZS512Phl.isZS512();
    }

    /**
     * Message codes for the delayed long-press checks. Each key has its own code, so hasMessages
     * and removeMessages act on one key without touching the other two.
     */
    private final int PTT_LONG = 101;
    private final int SOS_LONG = 102;
    private final int FN_LONG = 103;

    @Override
    public void init(Context context) {
        super.init(context);
    }

    public ZS512ActionCB() {

    }

    /**
     * Runs on the main looper. A message reaches handleMessage only if its key was still held when
     * the 1000 ms delay ran out, so every case here is a long press. The posted action goes out on
     * EventBus apart from ActionCallback.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // F2 held for a second starts PTT here. Its later release finds no queued message
                // and is rewritten to "sys.ptt.end", which pairs the end with this start.
                case PTT_LONG:
                    // 按键long，执行PTT
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start", new PhlPostParams(1, null, null)));
                    break;
                // SOS (F1) long press sends LED control with PhlLedParams(6, 4). A short F1 press
                // sends "sys.sos" instead.
                case SOS_LONG:
                    // 按键long，LED控制
                    EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(1, null, new PhlLedParams(6, 4))));
                    break;
                // FN (F7) long press uses PhlLedParams(7, 4). The short press, built in
                // ActionCallback, uses (5, 4).
                case FN_LONG:
                    // 按键long，LED控制
                    EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(1, null, new PhlLedParams(7, 4))));
                    break;
            }
        }
    };

    @Override
    public void ActionCallback(SystemAction action, Context context) {

        // A param of any type other than PhlPostParams throws ClassCastException, which is
        // rethrown wrapped in RuntimeException. A null param leaves this local null.
        PhlPostParams param = null;
        try {
            if (action.param != null) {
                param = (PhlPostParams) action.param;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Only "sys.customized" actions carry a key intent. Any other action skips this block and
        // reaches super unchanged.
        if (action.szAction.equals("sys.customized")) {
            String keyAction = param.intent.getAction();
            // F6 up and F10 down become "sys.record" only while not recording, and F6 down and F9
            // down (below) only while recording. A key pressed in the other state leaves the
            // action as "sys.customized".
            if (keyAction.equals("com.android.KEYCODE_F6.ACTION_UP") || keyAction.equals("com.android.KEYCODE_F10.ACTION_DOWN")) {
                if (!mpu.getMpuShareDate().isRecord()) {
                    action.szAction = "sys.record";
                }
            } else if (keyAction.equals("com.android.KEYCODE_F6.ACTION_DOWN") || keyAction.equals("com.android.KEYCODE_F9.ACTION_DOWN")) {
                if (mpu.getMpuShareDate().isRecord()) {
                    action.szAction = "sys.record";
                }
            } else if (keyAction.equals("com.android.KEYCODE_F2.ACTION_DOWN")) {
                // PTT按键按下，延时判断长按
                handler.sendEmptyMessageDelayed(PTT_LONG, 1000);
            } else if (keyAction.equals("com.android.KEYCODE_F2.ACTION_UP")) {
                // PTT按键抬起
                if (handler.hasMessages(PTT_LONG)) {
                    // 执行短事件
                    handler.removeMessages(PTT_LONG);

                } else {
                    // 执行长事件
                    action.szAction = "sys.ptt.end";
                }
            } else if (keyAction.equals("com.android.KEYCODE_F1.ACTION_DOWN")) {
                // SOS按键按下，延时判断长按
                handler.sendEmptyMessageDelayed(SOS_LONG, 1000);
            } else if (keyAction.equals("com.android.KEYCODE_F1.ACTION_UP")) {
                // The F2 press queued PTT_LONG. If it is still queued, the release came within a
                // second: the message is removed and the action stays "sys.customized". Otherwise
                // the long press already posted the PTT start, and the release becomes
                // "sys.ptt.end". For F1 as shown here, a queued SOS_LONG means a short press: it
                // is cancelled and the action becomes "sys.sos". After a long press the release
                // stays "sys.customized".
                if (handler.hasMessages(SOS_LONG)) {
                    // 执行短事件
                    handler.removeMessages(SOS_LONG);
                    action.szAction = "sys.sos";
                }
            } else if (keyAction.equals("com.android.KEYCODE_F7.ACTION_DOWN")) {
                // FN按键按下，延时判断长按
                handler.sendEmptyMessageDelayed(FN_LONG, 1000);
            } else if (keyAction.equals("com.android.KEYCODE_F7.ACTION_UP")) {
                if (handler.hasMessages(FN_LONG)) {
                    // 执行短事件
                    handler.removeMessages(FN_LONG);
                    action.szAction = "sys.led.control";
                    // A short FN press is rewritten to LED control with PhlLedParams(5, 4). It
                    // keeps the original intent in the new params object.
                    action.param = new PhlPostParams(1, param.intent, new PhlLedParams(5, 4));
                }
            }
        }

        // Reached for every action, rewritten or not, so the default handling always runs after
        // the key mapping.
        super.ActionCallback(action, context);
    }
}
