/*
 * Times the PTT key with a delayed Handler message. A key down schedules a sys.ptt.start post
 * after 1000 ms. A key up within that second cancels it and leaves the action as sys.customized,
 * while a later key up renames the action to sys.ptt.end. Only the two PTT intent actions are
 * handled; everything else passes through.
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

public class P69ActionCB extends DefaultActionCB
{
    @Override
    public boolean isMatchDevice()
    {
        return Build.MODEL.equals("P69");
    }

    /**
     * Message id used only as the PTT long-press timer.
     */
    private final int PTT_LONG_PRESS = 1;
    private final Handler mHandler;

    public P69ActionCB()
    {
        // A main-looper Handler, so the delayed post runs on the main thread whatever thread calls
        // ActionCallback.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PTT_LONG_PRESS:
                        EventBus.getDefault().post(new SystemAction("sys.ptt.start",null));
                        break;
                }
            }
        };
    }

    @Override
    public void init(Context context)
    {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        PhlPostParams params = null;
        if (action.param != null) {
            params = (PhlPostParams) action.param;
        }
        if ("sys.customized".equals(action.szAction)) {
            // A customized action must carry PhlPostParams with an intent; params stays null
            // otherwise and this line throws.
            String keyAction = params.intent.getAction();
            if ("android.intent.action.DOWN_PTT_KEY".equals(keyAction)) {
                // Example: a release at 600 ms cancels the message and posts nothing; a release at
                // 1500 ms follows sys.ptt.start posted at 1000 ms and becomes sys.ptt.end.
                mHandler.sendEmptyMessageDelayed(PTT_LONG_PRESS, 1000);
            } else if ("android.intent.action.UP_PTT_KEY".equals(keyAction)) {
                if (mHandler.hasMessages(PTT_LONG_PRESS)) {
                    // A short press produces no PTT event at all; the action goes on as
                    // sys.customized.
                    mHandler.removeMessages(PTT_LONG_PRESS);
                } else {
                    action.szAction = "sys.ptt.end";
                }
            }
        }
        super.ActionCallback(action, context);
    }
}
