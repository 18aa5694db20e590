/*
 * Handles SOS keys on AWM devices that are not BA280Pro. Each "sys.sos" toggles the alarm.
 * Starting it posts a video upload action, plays the SOS bell and schedules an automatic stop on a
 * main-looper Handler after the configured number of seconds. A second "sys.sos", a long-press SOS
 * intent or the timeout stops the bell and clears the flag. Apart from the stop press, which
 * returns early, actions continue to DefaultActionCB.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mivibex.conf.PlayConfBell;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.BA280ProPhl;
import com.mivibex.framework.phl.DSJA7SPhl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

/**
 * AWM设备的按键处理逻辑
 */
public class AWMActionCB extends DefaultActionCB {
    private final String TAG = getClass().getSimpleName();

    /**
     * True while the SOS bell is meant to be sounding; cleared by the timeout, by a second SOS
     * press and by a long press.
     */
    private boolean bStartSOSAlarm = false;
    private final int CLOSE_SOS_ALARM = 0x401;
    Handler handler;

    public AWMActionCB(){
        super();
        // Bound to the main looper, so the delayed stop runs on the main thread whichever thread
        // posted it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == CLOSE_SOS_ALARM) {
                    PlayConfBell.stopSOSAlarm();
                    bStartSOSAlarm = false;
                    Log.d(TAG, "报警时间已到，自动关闭报警提示音！");
                }
            }
        };
    }

    @Override
    public boolean isMatchDevice() {
        return DSJA7SPhl.isDSJAWM() && !BA280ProPhl.isBA280Pro();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        PhlPostParams params = null;
        if (action.param != null) {
            params = (PhlPostParams) action.param;
        }

        if (action.szAction.equals("sys.sos")) {

            // Called on every "sys.sos", whether this press starts or stops the alarm.
            PhlMgr.getmPhl().openLED(6, 1);
            bStartSOSAlarm = !bStartSOSAlarm;
            Log.d(TAG, "bStartSOSAlarm:" + bStartSOSAlarm);
            if (!bStartSOSAlarm) {
                // Removing the pending stop keeps an old timeout from cutting short a later alarm.
                if (handler.hasMessages(CLOSE_SOS_ALARM)) {
                    handler.removeMessages(CLOSE_SOS_ALARM);
                }
                PlayConfBell.stopSOSAlarm();
                bStartSOSAlarm = false;
                // The stop press returns here, so DefaultActionCB does not receive this "sys.sos".
                return;
            }
            EventBus.getDefault().post(new SystemAction("sys.upload.video", new PhlPostParams(1, null, 1)));

            PlayConfBell.startSOSAlarm(context);
            // The configured time is in seconds; 30 becomes 30000 ms. The 1000L literal keeps the
            // multiplication in long.
            handler.sendEmptyMessageDelayed(CLOSE_SOS_ALARM, mcu.getMcuShareDate().getSosAlarmTime() * 1000L);

        } else if (action.szAction.equals("sys.customized")) {
            // A long press closes LED 6, cancels the timer and stops the bell even when no alarm
            // is running.
            if (params.intent.getAction().equals("android.intent.action.LONG_PRESS_SOS_KEY")) {

                PhlMgr.getmPhl().closeLED(6);

                if (handler.hasMessages(CLOSE_SOS_ALARM)) {
                    handler.removeMessages(CLOSE_SOS_ALARM);
                }
                PlayConfBell.stopSOSAlarm();
                bStartSOSAlarm = false;

                Log.d(TAG, "长按关闭提示音和红蓝灯");
            }
        }

        super.ActionCallback(action, context);
    }

}
