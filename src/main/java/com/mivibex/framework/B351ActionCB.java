/*
 * Tells a long PTT press from a short one on the B351 using a main-looper Handler message delayed
 * by 1000 ms. A press schedules PTT_LONG; if that message fires, sys.ptt.start is posted on the
 * EventBus. A release before then removes the pending message and lets the customized action
 * through unchanged. A release after it rewrites the action to sys.ptt.end, so start and end are
 * paired only for presses held at least one second.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class B351ActionCB extends DefaultActionCB {
    private final int PTT_LONG = 10;    //长按PTT按键
    private final Handler mHandler;    //Handler实例

    public B351ActionCB(){
        // Bound to the main looper, so the delayed message is handled on the UI thread whatever
        // thread calls ActionCallback.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == PTT_LONG) {
                    //长按PTT按键
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                }
            }
        };
    }

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("B351");
    }
    @Override
    public void init(Context context) {
        super.init(context);
    }
    @Override
    public void ActionCallback(final SystemAction action,final Context context) {
        //传入的参数收集对象
        PhlPostParams param = null;
        if (action.param != null) {
            param = (PhlPostParams) action.param;
        }

        if (action.szAction.equals("sys.customized")) {
            String action_str = param.intent.getAction();
            if (action_str.equals("android.intent.action.DOWN_PTT_KEY")) {
                //长按PTT按键流程
                mHandler.sendEmptyMessageDelayed(PTT_LONG, 1000);
            } else if (action_str.equals("android.intent.action.UP_PTT_KEY")) {
                //短按PTT按键流程
                if (mHandler.hasMessages(PTT_LONG)) {
                    mHandler.removeMessages(PTT_LONG);
                } else {
                    // The incoming action is changed in place rather than replaced.
                    action.szAction = "sys.ptt.end";
                }
            }
        }
        super.ActionCallback(action, context);
    }

}
