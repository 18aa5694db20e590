/*
 * Splits four hardware keys into short and long presses, each with its own java.util.Timer. A
 * PRESS intent schedules a one-shot task 1500 ms ahead. If the matching UP intent comes first, it
 * cancels the timer and rewrites the incoming action into the short-press action; otherwise the
 * task fires and posts the long-press action on EventBus. Press handlers, release handlers and
 * timer tasks all lock this instance, and each task compares its own timer with the field so that
 * a superseded timer posts nothing. The action, rewritten or not, is always passed to the
 * superclass.
 */
package com.mivibex.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.DSJG4PROPhl;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class DSJG4PROActionCB extends DefaultActionCB {
    private Timer sosTimer;
    private Timer videoTimer;
    private Timer cameraTimer;
    private Timer audioTimer;
    private Timer markTimer;
    /**
     * Threshold in milliseconds separating short from long presses of every key.
     */
    private static final long longPressTime = 1500;

    @Override
    public boolean isMatchDevice() {
        // Matches the exact model string or whenever DSJG4PROPhl.isB311() is true.
        return (Build.MODEL.equals("DSJ-G4PRO") || DSJG4PROPhl.isB311());
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        PhlPostParams params = null;
        Intent intent = null;
        if (action.param != null) {
            // A cast failure is caught and logged, leaving params and intent null, so the key
            // handling is skipped and the action is forwarded unchanged.
            try {
                params = (PhlPostParams) action.param;
                intent = params.intent;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (action.szAction.equals("sys.customized") && params != null && intent != null) {
            String Action = params.intent.getAction();
            if("android.intent.action.PRESS_SOS_KEY".equals(Action)){
                synchronized (this) {
                    // An older pending SOS timer is not canceled here but replaced; when its task
                    // runs it finds the field no longer matches and returns without posting.
                    final Timer timer = new Timer();
                    sosTimer = timer;
                    sosTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (DSJG4PROActionCB.this) {
                                // Canceling its own Timer ends that Timer's thread; the identity
                                // check stops a superseded task from posting.
                                timer.cancel();
                                if (sosTimer != timer) {
                                    return;
                                }
                                sosTimer = null;
                            }
                            // Posted outside the lock: a long SOS press requests a video upload,
                            // then sys.sos with 0.
                            EventBus.getDefault().post(new SystemAction("sys.upload.video"));
                            EventBus.getDefault().post(new SystemAction("sys.sos", Integer.valueOf(0)));
                        }
                    }, longPressTime);
                }
            }else if("android.intent.action.UP_SOS_KEY".equals(Action)){
                synchronized (this) {
                    // A non-null timer means release came within 1500 ms; the short press becomes
                    // an LED control request whose PhlLedParams is stored on the same params
                    // object. After a long press the field is already null, so the action stays
                    // "sys.customized".
                    if (sosTimer != null) {
                        sosTimer.cancel();
                        sosTimer = null;
                        action.szAction = "sys.led.control";
                        ((PhlPostParams) action.param).object = new PhlLedParams(6, 4);
                    }
                }
            }else if("android.intent.action.PRESS_PIC_KEY".equals(Action)){
                synchronized (this) {
                    // Unlike the other keys, a pending camera timer is canceled before it is
                    // replaced.
                    if (cameraTimer != null) {
                        cameraTimer.cancel();
                    }
                    final Timer timer = new Timer();
                    cameraTimer = timer;
                    cameraTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (DSJG4PROActionCB.this) {
                                timer.cancel();
                                if (cameraTimer != timer) {
                                    return;
                                }
                                cameraTimer = null;
                            }
                            // A long camera press only drives an LED; the snapshot happens only on
                            // a short press.
                            EventBus.getDefault().post(new SystemAction("sys.led.control",
                                    new PhlPostParams(1, null, new PhlLedParams(4, 4))));
                        }
                    }, longPressTime);
                }
            }else if("android.intent.action.UP_PIC_KEY".equals(Action)){
                synchronized (this) {
                    if (cameraTimer != null) {
                        cameraTimer.cancel();
                        cameraTimer = null;
                        action.szAction = "sys.snapshot";
                    }
                }
            }else if("android.intent.action.PRESS_RECORD_KEY".equals(Action)){
                // The record key follows the same pattern: a long press posts an LED control
                // request, a short press becomes "sys.record.audio".
                synchronized (this) {
                    final Timer timer = new Timer();
                    audioTimer = timer;
                    audioTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (DSJG4PROActionCB.this) {
                                timer.cancel();
                                if (audioTimer != timer) {
                                    return;
                                }
                                audioTimer = null;
                            }
                            EventBus.getDefault().post(new SystemAction("sys.led.control",
                                    new PhlPostParams(1, null, new PhlLedParams(5, 4))));
                        }
                    }, longPressTime);
                }
            }else if("android.intent.action.UP_RECORD_KEY".equals(Action)){
                synchronized (this) {
                    if (audioTimer != null) {
                        audioTimer.cancel();
                        audioTimer = null;
                        action.szAction = "sys.record.audio";
                    }
                }
            }else if("android.intent.action.PRESS_MARK_KEY".equals(Action)){
                // The mark key follows the same pattern: a long press posts an LED control
                // request, a short press becomes "sys.mark.file".
                synchronized (this) {
                    final Timer timer = new Timer();
                    markTimer = timer;
                    markTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (DSJG4PROActionCB.this) {
                                timer.cancel();
                                if (markTimer != timer) {
                                    return;
                                }
                                markTimer = null;
                            }
                            EventBus.getDefault().post(new SystemAction("sys.led.control",
                                    new PhlPostParams(1, null, new PhlLedParams(7, 4))));
                        }
                    }, longPressTime);
                }
            }else if("android.intent.action.UP_MARK_KEY".equals(Action)){
                synchronized (this) {
                    if (markTimer != null) {
                        markTimer.cancel();
                        markTimer = null;
                        action.szAction = "sys.mark.file";
                    }
                }
            }
        }
        super.ActionCallback(action, context);
    }
}
