/*
 * Turns D243 PTT side-key broadcasts into push-to-talk with a one-second hold threshold. A press
 * schedules a delayed PTT_START message on mHandler. A release before it fires removes the
 * message, and the tap is ignored. Otherwise the handler has already posted "sys.ptt.start", and
 * the release is renamed "sys.ptt.end".
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.D243Phl;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class D243ActionCB extends DefaultActionCB {

    private final int PTT_START = 999;
    private Handler mHandler;

    @Override
    public boolean isMatchDevice() {
        return D243Phl.isD243();
    }

    public D243ActionCB() {
        // A Handler built without a Looper binds to the constructing thread's looper, so this
        // object must be created on a thread that has one.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == PTT_START) {
                    //长按侧键 1秒后启动ptt
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start", new PhlPostParams(1, null, null)));
                }
            }
        };
    }


    @Override
    public void init(Context ctx) {
        super.init(ctx);
    }

    @Override
    public void ActionCallback(SystemAction action, Context ctx) {
        PhlPostParams param;
        if (action.param != null) {
            param = (PhlPostParams) action.param;
        } else {
            param = null;
        }
        if (action.szAction.equals("sys.customized")) {
            if (param.intent.getAction().equals("android.intent.action.PTT.down")) {
                //按下ptt侧键   长按一秒 启动ptt
                mHandler.sendEmptyMessageDelayed(PTT_START, 1000);
            } else if (param.intent.getAction().equals("android.intent.action.PTT.up")) {
                //抬起侧键
                if (mHandler.hasMessages(PTT_START)) {
                    //代表是点击
                    mHandler.removeMessages(PTT_START);
                } else {
                    action.szAction = "sys.ptt.end";
                }
            }

        }
        // After a tap the action reaches the base class still named "sys.customized".
        super.ActionCallback(action, ctx);
    }
}
