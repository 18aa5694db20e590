/*
 * Detects long presses of the YYZT12 PTT and SOS keys with 1500 ms delayed Handler messages, and
 * rewrites the action before passing it to DefaultActionCB. A down broadcast queues the message,
 * and whether it is still pending at the up tells a short press from a long one. When the message
 * fires, handleMessage posts the long-press action on EventBus itself.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.YYZT12Phl;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class YYZT12ActionCB extends DefaultActionCB {

    /**
     * Message what codes that key the two pending timers, so hasMessages and removeMessages act on
     * one key only.
     */
    private final int PTT_LONG_PRESS = 1024;
    private final int SOS_LONG_PRESS = 1025;

    @Override
    public boolean isMatchDevice() {
        return YYZT12Phl.isYYZT12();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {

        PhlPostParams params = null;

        try {
            if (null != action.param){
                params = (PhlPostParams)action.param;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (action.szAction.equals("sys.customized")){
            String acton = params.intent.getAction();
            if(acton.equals("BOPTT.privkey.ptt.down")){
                handler.sendEmptyMessageDelayed(PTT_LONG_PRESS, 1500);
            }else if (acton.equals("BOPTT.privkey.ptt.up")){
                // Still pending means the key was released within 1500 ms: the timer is cancelled
                // and the up stays sys.customized. Otherwise sys.ptt.start was already posted, so
                // the up becomes sys.ptt.end.
                if(handler.hasMessages(PTT_LONG_PRESS)){
                    handler.removeMessages(PTT_LONG_PRESS);
                }
                else{
                    action.szAction = "sys.ptt.end";
                }
            }
            if(acton.equals("BOPTT.privkey.sos.down")){
                handler.sendEmptyMessageDelayed(SOS_LONG_PRESS, 1500);
            }
            else if (acton.equals("BOPTT.privkey.sos.up")){
                // SOS works the other way round: a release within 1500 ms becomes sys.sos, while
                // after a long press the up stays sys.customized.
                if(handler.hasMessages(SOS_LONG_PRESS)){
                    handler.removeMessages(SOS_LONG_PRESS);
                    action.szAction = "sys.sos";
                }
            }
        }
        super.ActionCallback(action, context);
    }

    /**
     * Bound to the main looper, so the delayed messages and handleMessage run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PTT_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                    break;
                case SOS_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.led.control",new PhlPostParams(0,null,new PhlLedParams(7,4))));
                    break;
                default:
                    break;
            }
        }
    };
}
