/*
 * Handles DSJ-A77Pro key broadcasts, which it identifies by intent action strings. A main-looper
 * Handler separates short presses from one-second holds. Holding PTT for a second lets the handler
 * post "sys.ptt.start", and a release after that becomes "sys.ptt.end"; a shorter PTT press is
 * dropped. Volume-down works the other way round: a one-second hold posts an LED action with (7,
 * 4), while a quicker release rewrites the current action into an LED action with (5, 4).
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class DSJA77ProActionCB extends DefaultActionCB {

    /**
     * Bound to the main looper, so delayed messages run there whatever thread calls
     * ActionCallback. Pending messages act as the press timers.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PTT_START:
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                    break;
                case LONG_PRESS_VOLUME_DOWN:
                    EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(1, null, new PhlLedParams(7, 4))));
                    break;
            }
        }
    };
    /**
     * The two codes must differ, so each key's pending timer can be checked and removed on its
     * own.
     */
    private static final int PTT_START      = 101;
    private static final int LONG_PRESS_VOLUME_DOWN = 102;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-A77Pro");
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);
    }

    @Override
    public void ActionCallback(SystemAction action, Context ctx) {
        PhlPostParams param = null;
        if (action.param != null) {
            param = (PhlPostParams) action.param;
        }

        if (action.szAction.equals("sys.customized")) {
            String path = param.intent.getAction();
            if (KeyPath.PTT_DOWN.equals(path)) {
                mHandler.sendEmptyMessageDelayed(PTT_START, 1000);
            } else if (KeyPath.PTT_UP.equals(path)) {
                if (mHandler.hasMessages(PTT_START)) {
                    // 如果还有PTT消息，说明小于1秒，忽略掉
                    mHandler.removeMessages(PTT_START);
                } else {
                    action.szAction = "sys.ptt.end";
                }
            } else if (KeyPath.VOLUME_DOWN_DOWN.equals(path)) {
                mHandler.sendEmptyMessageDelayed(LONG_PRESS_VOLUME_DOWN, 1000);
            } else if (KeyPath.VOLUME_DOWN_UP.equals(path)) {
                // A pending message means the release came within one second. After a long press
                // the release passes through unchanged.
                if (mHandler.hasMessages(LONG_PRESS_VOLUME_DOWN)) {
                    mHandler.removeMessages(LONG_PRESS_VOLUME_DOWN);
                    action.szAction = "sys.led.control";
                    // Replaces the param entirely with type 1 and no intent, instead of setting
                    // object on the incoming one.
                    action.param = new PhlPostParams(1, null, new PhlLedParams(5, 4));
                }
            }
        }
        super.ActionCallback(action, ctx);
    }

    private static class KeyPath {
        static final String PTT_DOWN = "com.android.PTT.ACTION_DOWN";
        static final String PTT_UP   = "com.android.PTT.ACTION_UP";

        static final String VOLUME_DOWN_DOWN = "com.android.VOLUME_DOWN.ACTION_DOWN";
        static final String VOLUME_DOWN_UP   = "com.android.VOLUME_DOWN.ACTION_UP";
    }
}
