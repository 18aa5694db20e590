/*
 * Turns DSJ-A88 PTT side-key broadcasts into push-to-talk with a one-second hold threshold. A
 * press schedules a PTT_START message on a main-looper handler, which posts "sys.ptt.start" when
 * it fires. A release while that message is still queued is a tap and is dropped. A later release
 * is renamed "sys.ptt.end" and passed to the base class.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.DSJA88Phl;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class DSJA88ActionCB extends DefaultActionCB {

    private final int PTT_START = 1;

    @Override
    public boolean isMatchDevice() {
        return DSJA88Phl.isA88();
    }

    public DSJA88ActionCB() {
        // Created in the constructor on the main looper, so the handler exists before any action
        // arrives, whatever thread calls ActionCallback.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == PTT_START){//长按侧键 1秒后启动ptt
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                }
            }
        };
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);
    }

    Handler handler ;

    @Override
    public void ActionCallback(SystemAction action, Context ctx) {
        PhlPostParams param =null;
        if (action.param!=null) {
            param = (PhlPostParams) action.param;
        }
        if (action.szAction.equals("sys.customized")){
            String keyAction = param.intent.getAction();
            if (keyAction.equals("android.intent.action.DOWN_PTT_KEY")){
                //按下ptt侧键   长按一秒 启动ptt
                handler.sendEmptyMessageDelayed(PTT_START,1000);
            }else if (keyAction.equals("android.intent.action.UP_PTT_KEY")){
                //抬起侧键
                if (handler.hasMessages(1)){
                    //代表是点击
                    handler.removeMessages(1);
                }else {
                    action.szAction = "sys.ptt.end";
                }
            }

        }
        super.ActionCallback(action, ctx);
    }
}
