/*
 * Turns vendor key broadcasts on one device model into framework actions posted on the EventBus.
 * ActionCallback only looks inside "sys.customized" actions whose PhlPostParams has type 1 and
 * carries an Intent. The Intent's action chooses between the record-button broadcasts and a
 * generic key broadcast that carries a keycode and a down flag. Most handled keys post their own
 * SystemAction and return early, while key 141, unmatched keys and every other action go on to
 * DefaultActionCB. Static flags hold snapshot and alert state shared by all instances, and
 * instance fields hold the timer and press time for key 139.
 */
package com.mivibex.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.bean.PhlPostParams;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class HyteraActionCB extends DefaultActionCB {

    /**
     * The pending long-press job for key 139, set on key down and cleared when the key is released
     * within one second.
     */
    private Timer timer;
    private TimerTask task;

    public static final String ACTION_BROAD_UP_RECORD = "com.key.videorecord.up";
    public static final String ACTION_BROAD_DOWN_RECORD = "com.key.videorecord.down";
    public static final String ACTION_BROAD_OTHER_KEY = "com.key.broadcast";

    /**
     * Set back to true each time the camera key goes down; other code reads it through
     * isHyteraSnapshot.
     */
    private static boolean hyteraSnapshot = true;

    /**
     * Time of the last key 139 press in milliseconds, compared on release against the 1000 ms
     * threshold.
     */
    private long hyteraKeyDownTime = 0;

    public static boolean isHyteraAlertState() {
        return hyteraAlertState;
    }

    /**
     * While true, record broadcasts are dropped, and of the generic key broadcasts only key 141
     * and the camera key are handled.
     */
    private static boolean hyteraAlertState = false;

    public static boolean isHyteraSnapshot() {
        return hyteraSnapshot;
    }

    public static void setHyteraSnapshot(boolean hyteraSnapshot) {
        HyteraActionCB.hyteraSnapshot = hyteraSnapshot;
    }

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("msm8953 for arm64");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        Intent intent = null;
        if (action.szAction.equals("sys.customized")) {
            if(action.param == null) return;
            if (action.param != null) {
                try {
                    // A param that is not a PhlPostParams throws ClassCastException here, which is
                    // caught and leaves intent null, so the method returns just below.
                    PhlPostParams phlPostParams = ((PhlPostParams) action.param);
                    intent = phlPostParams.type == 1 ? phlPostParams.intent : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (intent == null) return;
            // A record broadcast, press or release, posts one sys.record and skips the parent
            // callback.
            if (intent.getAction().equals(ACTION_BROAD_UP_RECORD) ||
                    intent.getAction().equals(ACTION_BROAD_DOWN_RECORD)) {
                if(HyteraActionCB.hyteraAlertState) {
                    return;
                }
                EventBus.getDefault().post(new SystemAction("sys.record"));
                return;
            } else if (intent.getAction().equals(ACTION_BROAD_OTHER_KEY)) {
                // Missing extras give keycode 0 and up, which match no case below, so such a
                // broadcast falls through to the parent callback.
                int keyCode = intent.getIntExtra("keycode", 0);
                boolean isDownKey = intent.getBooleanExtra("down", false);
                if(HyteraActionCB.hyteraAlertState && (keyCode != 141 && keyCode != KeyEvent.KEYCODE_CAMERA)) {
                    return;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_CAMERA:
                        // Only the press takes a snapshot; the release returns with no effect.
                        if(isDownKey) {
                            HyteraActionCB.setHyteraSnapshot(true);
                            EventBus.getDefault().post(new SystemAction("sys.snapshot"));
                        }
                        return;
                    // 标记录像
                    case 139:
                        // Press and hold: holding past 1000 ms lets the task post
                        // sys.record.audio, while releasing sooner cancels it and posts
                        // sys.mark.file. For example, a 300 ms press marks the file; a 1500 ms
                        // hold records audio and the release then posts nothing.
                        if(isDownKey) {
                            hyteraKeyDownTime = System.currentTimeMillis();
                            // The task cancels the local timer it captured, not the field, so its
                            // thread ends even if a later press has replaced the field.
                            final Timer newTimer = new Timer();
                            timer = newTimer;
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new SystemAction("sys.record.audio"));
                                    newTimer.cancel();
                                }
                            };
                            timer.schedule(task, 1000);
                        } else {
                            if (System.currentTimeMillis() - hyteraKeyDownTime < 1000) {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                if (task != null) {
                                    task.cancel();
                                    task = null;
                                }
                                EventBus.getDefault().post(new SystemAction("sys.mark.file"));
                            }
                        }
                        return;
                    // 对讲
                    case 142:
                        if(isDownKey) {
                            EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                        } else {
                            EventBus.getDefault().post(new SystemAction("sys.ptt.end"));
                        }
                        return;
                    // 紧急报警
                    case 141:
                        if(isDownKey) {
                            // With dialog status true the press cancels the running alarm;
                            // otherwise it raises SOS and an emergency alarm. Both paths post
                            // sys.upload.video first.
                            if(mcu.getMcuShareDate().getDialogStatus()) {
                                EventBus.getDefault().post(new SystemAction("sys.upload.video"));
                                EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.CANCEL_ALARM, 0);
                            } else {
                                EventBus.getDefault().post(new SystemAction("sys.upload.video"));
                                EventBus.getDefault().post(new SystemAction("sys.sos"));
                                EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.EMERGENCY_ALARM, 0);
                            }
                        }
                        // Unlike the other cases this breaks instead of returning, so the
                        // emergency key also reaches the parent callback.
                        break;
                }
            }
        }
        // Reached by non-customized actions, unmatched keycodes and key 141.
        super.ActionCallback(action, context);
    }
}
