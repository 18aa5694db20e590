/*
 * Handles this device's SOS key, which arrives as broadcast intents, by timing how long it is
 * held; every action is then passed on to DefaultActionCB. A down records the time and queues a
 * message for 1000 ms later. If the message fires, an SOS event source is sent and the dialog is
 * toggled. An up within 1000 ms cancels the message and lights LED 7 instead.
 */
package com.mivibex.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.common.Utils;
import com.mivibex.conf.IMControl;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.HISWZ20Phl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlPostParams;

/**
 * WZ20
 */
public class HISWZ20ActionCB extends DefaultActionCB
{
    private Context mContext;
    private HISWZ20Phl hiswz20Phl;
    private String HIS_Z20_SOS_UP = "android.intent.action.ACTION_SOS_UP";
    private String HIS_Z20_SOS_DOWN = "android.intent.action.ACTION_SOS_DOWN";
    private Long KEY_DOWN_TIME;
    private final int SOS_DOWN = 400;

    /**
     * Runs on the main looper. Reads the shared MCU dialog status, then opens the dialog with 10
     * when it is closed and closes it with 0 when it is open.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == SOS_DOWN)
            {
                Utils.sendEventSource(mContext, 5, 0);
                // dialog已打开则关闭
                if (mcu.getMcuShareDate().getDialogStatus())
                {
                    IMControl.sendOpenDialogCmd(mcu.getBvpuServerParam(), 0);
                }
                else
                {
                    //打开dialog
                    IMControl.sendOpenDialogCmd(mcu.getBvpuServerParam(), 10);
                }
            }
        }
    };

    @Override
    public boolean isMatchDevice()
    {
        return HISWZ20Phl.isWZ20();
    }

    @Override
    public void init(Context cxt)
    {
        super.init(cxt);
        mContext = cxt;
    }

    @Override
    public void ActionCallback(SystemAction action, Context context)
    {
        // Fetched on each call; the child peripheral layer must be a HISWZ20Phl here, or the cast
        // throws.
        hiswz20Phl = (HISWZ20Phl) PhlMgr.getChildPhl();
        Intent intent = null;
        if (action.param != null)
        {
            try
            {
                PhlPostParams params = (PhlPostParams) action.param;
                // Only type 1 params carry the intent. Anything else goes to super unchanged.
                if (params.type == 1)
                {
                    intent = params.intent;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        if (intent == null)
        {
            super.ActionCallback(action, context);
            return;
        }
        if (intent.getAction().equals(HIS_Z20_SOS_DOWN))
        {
            KEY_DOWN_TIME = System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(SOS_DOWN, 1000L);
        }
        else if (intent.getAction().equals(HIS_Z20_SOS_UP))
        {
            // An UP needs an earlier DOWN, because KEY_DOWN_TIME stays null until one arrives. A
            // release under 1000 ms cancels the long press and lights LED 7.
            if (KEY_DOWN_TIME != null && System.currentTimeMillis() - KEY_DOWN_TIME < 1000)
            {
                handler.removeMessages(SOS_DOWN);
                //亮灯
                hiswz20Phl.openLED(7, 1);
            }
        }
        // Both SOS intents, and any other type 1 intent, still reach super as the original action.
        super.ActionCallback(action, context);
    }
}
