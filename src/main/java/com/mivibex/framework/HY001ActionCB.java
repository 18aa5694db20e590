/*
 * Delays PTT start on this device. A PTT_DOWN intent queues a message for 1500 ms, and only when
 * it fires is a sys.ptt.start action posted on the EventBus rather than passed to super. A PTT_UP
 * before then cancels the message and drops the action, so a tap under 1500 ms does nothing. A
 * later up becomes sys.ptt.end.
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

/**
 * HY001
 */
public class HY001ActionCB extends DefaultActionCB
{

    private final String PTT_DOWN = "android.intent.action.PTT_DOWN";
    private final String PTT_UP = "android.intent.action.PTT_UP";
    private final int PTT_START = 1024;

    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == PTT_START)
            {
                EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
            }
        }
    };

    @Override
    public boolean isMatchDevice()
    {
        // Matches on the exact Build.MODEL string.
        return Build.MODEL.equals("HY001");
    }

    @Override
    public void init(Context context)
    {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context)
    {
        PhlPostParams postParams = null;
        try
        {
            postParams = (PhlPostParams) action.param;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (action.szAction.equals("sys.customized"))
        {
            // sys.customized actions must carry a PhlPostParams with an intent for this check to
            // work.
            if (postParams.intent.getAction().equals(PTT_DOWN))
            {
                handler.sendEmptyMessageDelayed(PTT_START, 1500L);
            }
            else if (postParams.intent.getAction().equals(PTT_UP))
            {
                if (handler.hasMessages(PTT_START))
                {
                    handler.removeMessages(PTT_START);
                    // Returns without calling super, so the short tap reaches no handler.
                    return;
                }
                else
                {
                    action = new SystemAction("sys.ptt.end");
                }
            }
        }
        super.ActionCallback(action, context);
    }
}
