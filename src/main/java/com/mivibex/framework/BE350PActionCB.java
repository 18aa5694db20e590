/*
 * Tells long from short presses of the BE350P's PTT and FUNC keys with one delayed Handler message
 * per key on the main looper. A press schedules that key's message for 1000 ms later; if it fires,
 * sys.ptt.start or sys.mark.file is posted on the EventBus. On PTT release, a still-pending
 * message is removed and the action passes through; otherwise it becomes sys.ptt.end. On FUNC
 * release, a pending message means a short press, which becomes sys.record; after a long press the
 * release passes through.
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

public class BE350PActionCB extends DefaultActionCB {

    private final int PTT_LONG_PRESS = 1;        //PTT长按事件
    private final int FUNC_LONG_PRESS = 2;       //FUNC长按事件
    /**
     * The two message codes differ, so each key's pending long press can be checked and removed
     * independently.
     */
    private Handler mHandler;                    //Handler实例

    public BE350PActionCB() {
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case PTT_LONG_PRESS:
                        //PTT长按事件
                        EventBus.getDefault().post(new SystemAction("sys.ptt.start",null));
                        break;
                    case FUNC_LONG_PRESS:
                        //FUNC长按事件
                        EventBus.getDefault().post(new SystemAction("sys.mark.file",null));
                        break;
                }
            }
        };
    }

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("BE350P");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(final SystemAction action,final Context context) {
        PhlPostParams param = null;

        //PTT 和 FUNC 按下超过1000毫秒视为长按
        int POST_TIME = 1000;

        if (action.param != null) {
            param = (PhlPostParams) action.param;
        }

        if (action.szAction.equals("sys.customized")) {
            String action_str = param.intent.getAction();
            if (action_str.equals("android.intent.action.PTT.down")) {
                // Example: PTT down at 0 and up at 600 ms, so the message is still pending and
                // removed, and neither start nor end is sent. Up at 1500 ms comes after start was
                // posted at 1000 ms, so the action becomes sys.ptt.end.
                mHandler.sendEmptyMessageDelayed(PTT_LONG_PRESS,POST_TIME);
            }else if (action_str.equals("android.intent.action.PTT.up")) {
                //PTT 事件
                if (mHandler.hasMessages(PTT_LONG_PRESS)){
                    mHandler.removeMessages(PTT_LONG_PRESS);
                }else{
                    action.szAction = "sys.ptt.end";
                }
            }else if (action_str.equals("android.intent.action.FUN.down")){
                mHandler.sendEmptyMessageDelayed(FUNC_LONG_PRESS,POST_TIME);
            }else if (action_str.equals("android.intent.action.FUN.up")) {
                // A missing message means the long press already posted sys.mark.file, so the
                // release adds no record action.
                if (mHandler.hasMessages(FUNC_LONG_PRESS)){
                    mHandler.removeMessages(FUNC_LONG_PRESS);
                    //FUNC短按
                    action.szAction = "sys.record";
                }
            }
        }
        super.ActionCallback(action, context);
    }
}
