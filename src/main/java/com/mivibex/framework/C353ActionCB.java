/*
 * Converts key broadcasts on the DSJ-UNIR5A1 model into app actions and LED signals.
 * ActionCallback reads the KeyEvent from the Intent inside a "sys.customized" action's
 * PhlPostParams. By key code it then replaces the action handed to DefaultActionCB, drives the
 * C353Phl LEDs, or posts extra actions on EventBus. Keys 89 and 119 tell short presses from long
 * ones: a press records the time and schedules a TimerTask 3 seconds ahead that fires the
 * long-press LED. A release within 3 seconds cancels that task and does the short-press behaviour
 * instead. The timer, task and press time are fields shared by both keys.
 */
package com.mivibex.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import com.mivibex.common.Utils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.C353Phl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlPostParams;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class C353ActionCB extends DefaultActionCB {
    /**
     * Equal to KeyEvent.ACTION_DOWN; any other action value, such as ACTION_UP, is treated as a
     * release.
     */
    private static final int KEY_ACTION_DOWN = 0;

    private C353Phl c353Phl;
    /**
     * Time of the latest press of key 89 or 119, in milliseconds; the two keys overwrite each
     * other's value.
     */
    private long C353KeyDownTime = 0;
    /**
     * Holds the pending long-press job; cleared when a short release cancels it, but left set
     * after the task has run.
     */
    private Timer timer;
    private TimerTask task;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-UNIR5A1");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        // Refreshed on every call so the LED calls, including those from timer tasks created now,
        // use the current child peripheral.
        c353Phl = (C353Phl) PhlMgr.getChildPhl();
        if (action.szAction.equals("sys.customized")) {
            PhlPostParams phlPostParams = (PhlPostParams) action.param;
            Intent intent = phlPostParams.intent;
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case 130:
                    if (event.getAction() == KEY_ACTION_DOWN) {
                        action = new SystemAction("sys.record");
                        c353Phl.openLED(1, 1);
                    }
                    break;
                case 89:
                    if (event.getAction() != KEY_ACTION_DOWN) {
                        // Example: a press at t=0 and a release at 1200 ms gives 1200 < 3000, so
                        // the timer is cancelled and the action becomes sys.mark.file. A release
                        // at 3500 ms changes nothing, since the long-press LED already fired at
                        // 3000 ms.
                        if (System.currentTimeMillis() - C353KeyDownTime < 3000) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            if (task != null) {
                                task.cancel();
                                task = null;
                            }
                            action = new SystemAction("sys.mark.file");
                        }
                    } else {
                        C353KeyDownTime = System.currentTimeMillis();
                        // The local copy lets the task cancel its own Timer thread after running,
                        // even if a later press has replaced the field.
                        final Timer pressTimer = new Timer();
                        timer = pressTimer;
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's background thread, not the caller's thread.
                                c353Phl.openLED(4, 1);
                                pressTimer.cancel();
                            }
                        };
                        timer.schedule(task, 3000);
                    }
                    break;
                case 119:
                    if (event.getAction() != KEY_ACTION_DOWN) {
                        if (System.currentTimeMillis() - C353KeyDownTime < 3000) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            if (task != null) {
                                task.cancel();
                                task = null;
                            }
                            // A short release of 119 only lights an LED; the action stays the
                            // customized one.
                            c353Phl.openLED(7, 1);
                        }
                    } else {
                        C353KeyDownTime = System.currentTimeMillis();
                        final Timer pressTimer = new Timer();
                        timer = pressTimer;
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                c353Phl.openLED(6, 1);
                                pressTimer.cancel();
                            }
                        };
                        timer.schedule(task, 3000);
                    }
                    break;
                case 27:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        action = new SystemAction("sys.snapshot");
                    }
                    break;
                case 284:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // SOS press: a showing dialog cancels the alarm, otherwise an event source
                        // is sent through Utils. Either way a video upload is posted, and the
                        // action passes on unchanged.
                        if (mcu.getMcuShareDate().getDialogStatus()) {
                            EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.CANCEL_ALARM, 0);
                        } else {
                            Utils.sendEventSource(context, 5, 0);
                        }
                        EventBus.getDefault().post(new SystemAction("sys.upload.video"));
                    }
                    break;
                case 286:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        action = new SystemAction("sys.ptt.start");
                    } else {
                        action = new SystemAction("sys.ptt.end");
                    }
                    break;
                case 173:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        action = new SystemAction("sys.record.audio");
                        // Audio recording is requested and its LED is lit on the same press.
                        c353Phl.openLED(2, 1);
                    }
                    break;
                default:
                    break;
            }
        }
        super.ActionCallback(action, context);
    }
}
