/*
 * Translates B350 key broadcasts into framework actions before handing them to the DefaultActionCB
 * base. ActionCallback reads a key value and a press/release flag from the intent inside
 * PhlPostParams. Camera, video, audio and PTT keys are swapped for new SystemAction objects built
 * from the action name alone. The F0, important-record and SOS keys start a one-second Timer on
 * press to tell a long press from a short one. The timer, its task and the press timestamp are
 * shared fields, so only the most recent timed press is tracked. Anything not remapped, including
 * non-customized actions, is forwarded unchanged.
 */
package com.mivibex.framework;

import android.content.Context;

import com.mivibex.common.Utils;
import com.mivibex.conf.IMControl;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.B350Phl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlPostParams;

import java.util.Timer;
import java.util.TimerTask;

public class B350ActionCB extends DefaultActionCB {

    /**
     * These constants are compared against the "keycode_value" extra of the broadcast intent.
     */
    private static final int KEY_CAMERA = 0x1B;      //27    照相键 -- 快门键
    private static final int KEY_RECORD_IMP = 0x59; //89    重要记录
    private static final int KEY_VIDEO_RECORD = 0x82; //130    视频录制键
    private static final int KEY_AUDIO_RECORD = 0x122; //290    录音键
    private static final int KEY_PTT = 0x123;         //291      对讲
    private static final int KEY_SOS = 0x124;         //292       S0S告警键
    private static final int KEY_F0 = 0x125;          //293      F1-OK键
    private B350Phl b350Phl;
    /**
     * Time of the latest press of a timed key; on release it is compared against the 1000 ms
     * long-press threshold.
     */
    private long b350KeyDownTime = 0;
    /**
     * Timer of the pending long-press task; a short release cancels it and sets it to null, and
     * each new timed press replaces it.
     */
    private Timer timer;
    private TimerTask task;

    @Override
    public boolean isMatchDevice() {
        return B350Phl.isB350();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action,final Context context) {
        // A failed cast is caught, so param stays null and the action goes to the base class
        // unchanged.
        PhlPostParams param = null;
        if (action.param != null) {
            try {
                param = (PhlPostParams) action.param;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (param == null) {
            super.ActionCallback(action, context);
            return;
        }
        // Missing extras default to a press and key value 0, which matches no case, so the action
        // passes through.
        boolean keyDown = param.intent.getBooleanExtra("keycode_down", true);
        int keyValue = param.intent.getIntExtra("keycode_value", 0);
        // The child Phl is fetched again on every call; the timer tasks read this field when they
        // fire, not when they are scheduled.
        b350Phl = (B350Phl) PhlMgr.getChildPhl();
        if (action.szAction.equals("sys.customized")) {
            switch (keyValue) {
                //快门键
                case KEY_CAMERA :
                    if (keyDown) {
                        // A camera key release is ignored, so the original customized action is
                        // forwarded instead.
                        action = new SystemAction("sys.snapshot");
                    }
                    break;
                //视频录制
                case KEY_VIDEO_RECORD :
                    if (keyDown) {
                        action = new SystemAction("sys.record");
                    }
                    break;
                //录音
                case KEY_AUDIO_RECORD :
                    if (keyDown) {
                        action = new SystemAction("sys.record.audio");
                    }
                    break;
                //长按开LED(5)，短按开LED(7)
                case KEY_F0 :
                    // On press, a 1000 ms timer opens LED (5,4) and then stops its own Timer
                    // thread. On release, if under a second has passed, the pending timer is
                    // cancelled and LED (7,4) opens instead. For example, a release at 400 ms
                    // gives 400 < 1000, so LED 7. A release at 1500 ms finds the timer already
                    // fired LED 5, so nothing more happens.
                    if (keyDown) {
                        b350KeyDownTime = System.currentTimeMillis();
                        final Timer keyTimer = new Timer();
                        timer = keyTimer;
                        task = new TimerTask() {
                            public void run() {
                                b350Phl.openLED(5,4);
                                keyTimer.cancel();
                            }
                        };
                        timer.schedule(task, 1000);
                    }else {
                        if (System.currentTimeMillis() - b350KeyDownTime < 1000) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }

                            if (task != null) {
                                task.cancel();
                                task = null;
                            }
                            b350Phl.openLED(7,4);
                        }
                    }

                    break;
                //ptt键开始/结束
                case KEY_PTT :
                    if (keyDown) {
                        action = new SystemAction("sys.ptt.start");
                    } else {
                        action = new SystemAction("sys.ptt.end");
                    }
                    break;
                //长按开LED(4)，短按重要标记
                case KEY_RECORD_IMP:
                    // Same timing pattern as F0: holding the key for a second opens LED (4,4), and
                    // a shorter press becomes sys.mark.file.
                    if (keyDown) {
                        b350KeyDownTime = System.currentTimeMillis();
                        final Timer keyTimer = new Timer();
                        timer = keyTimer;
                        task = new TimerTask() {
                            public void run() {
                                b350Phl.openLED(4,4);
                                keyTimer.cancel();
                            }
                        };
                        timer.schedule(task, 1000);
                    }else {
                        if (System.currentTimeMillis() - b350KeyDownTime < 1000) {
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
                    }
                    break;
                //sos发起
                case KEY_SOS :
                    if (keyDown) {
                        b350KeyDownTime = System.currentTimeMillis();
                        final Timer keyTimer = new Timer();
                        timer = keyTimer;
                        task = new TimerTask() {
                            public void run() {
                                // When the timer fires, the open-dialog command gets argument 0 or
                                // 10 depending on the shared dialog status, and then event source
                                // 5 is sent.
                                if (mcu.getMcuShareDate().getDialogStatus()) {
                                    IMControl.sendOpenDialogCmd(mcu.getBvpuServerParam(), 0);
                                } else {
                                    IMControl.sendOpenDialogCmd(mcu.getBvpuServerParam(), 10);
                                }
                                Utils.sendEventSource(context, 5, 0x00);
                                keyTimer.cancel();
                            }
                        };
                        timer.schedule(task, 1000);
                        // Returning here skips the base call, so the SOS press itself dispatches
                        // nothing; only the timer or the release acts.
                        return;
                    }else {
                        if (System.currentTimeMillis() - b350KeyDownTime < 1000) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }

                            if (task != null) {
                                task.cancel();
                                task = null;
                            }
                            // A short SOS release opens LED (6,4) instead of raising the dialog.
                            b350Phl.openLED(6,4);
                        }
                    }
                    break;

            }
        }
        // action may now be a replacement SystemAction; the original one, with its param, is used
        // only when no case replaced it.
        super.ActionCallback(action, context);
    }
}
