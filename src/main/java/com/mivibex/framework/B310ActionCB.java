/*
 * Key handling for the B310, G4 Pro, DSJ-T12 and B300 models. For "sys.customized" actions it
 * reads the "keycode_value" and "keycode_down" extras. Most keys then separate a short press from
 * a long one with a 1000 ms Timer. On key down it stores the time and schedules the long-press
 * work. On key up within 1000 ms it cancels that Timer and posts the short-press action instead.
 * The video record and PTT keys act at once without timing. One timestamp, Timer and task are
 * shared by all keys, and every action is then passed to DefaultActionCB unchanged.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.B310Phl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.service.MCUApplication;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * B310独自处理逻辑
 */
public class B310ActionCB extends DefaultActionCB {
    private static final String TAG = "B310ActionCB";
    // 按键参数
    private static final int KEY_CAMERA = 27;
    /**
     * These values are compared against the intent's "keycode_value" extra.
     */
    private static final int KEY_VIDEO_RECORD = 130;
    private static final int KEY_AUDIO_RECORD = 290;
    private static final int KEY_PTT = 291;
    private static final int KEY_SOS = 292;
    private static final int KEY_RECORD_IMP = 293;

    /**
     * Shared by every timed key, so pressing a second key before releasing the first overwrites
     * it.
     */
    private long b310KeyDownTime = 0;

    /**
     * Hold the most recently scheduled long-press Timer and task; the release branch cancels
     * whatever they currently point at.
     */
    private Timer timer;
    private TimerTask task;
    private MCUApplication mcu;
    private B310Phl b310Phl;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("B310") || Build.MODEL.equals("G4 Pro") || Build.MODEL.equals("DSJ-T12")
                || Build.MODEL.equals("B300");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {

        // 将context的application强制转换成MCUApplication

        mcu = (MCUApplication) context.getApplicationContext();

        // Assigned on each call; the timer tasks read this field when they run, not when they are
        // scheduled.
        b310Phl = (B310Phl) PhlMgr.getChildPhl();

        if (action.szAction.equals("sys.customized")) {
            PhlPostParams params = (PhlPostParams) action.param;
            // A missing "keycode_down" counts as a press. A missing "keycode_value" becomes 0,
            // which matches no case.
            boolean isDown = params.intent.getBooleanExtra("keycode_down", true);
            int keyCode = params.intent.getIntExtra("keycode_value", 0);
            Log.i(TAG, "键值 "+keyCode);
            Log.d(TAG, "布尔 "+isDown);
            switch (keyCode){
                case KEY_CAMERA:
                        if (isDown) {
                            b310KeyDownTime = System.currentTimeMillis();
                            // The local reference lets the task cancel its own Timer even after
                            // the field has been replaced or set to null.
                            final Timer pressTimer = new Timer();
                            timer = pressTimer;
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer's background thread after a hold of 1000
                                    // ms.
                                    FlashUtils mFlashUtils = FlashUtils.getInstance(context);
                                    mFlashUtils.setFlashModel();
                                    // Cancelling from inside its own task lets the Timer thread
                                    // end once this run returns.
                                    pressTimer.cancel();
                                }
                            };
                            timer.schedule(task, 1000);
                        } else {
                            // Releasing at 400 ms cancels the pending flash task and posts
                            // "sys.snapshot". Releasing at 1500 ms does nothing, because the task
                            // has already run.
                            if (System.currentTimeMillis() - b310KeyDownTime < 1000) {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                if (task != null) {
                                    task.cancel();
                                    task = null;
                                }
                                EventBus.getDefault().post(new SystemAction("sys.snapshot"));
                            }
                        }
                    break;

                case KEY_RECORD_IMP:
                        if (isDown){
                            b310KeyDownTime = System.currentTimeMillis();
                            final Timer pressTimer = new Timer();
                            timer = pressTimer;
                            task=new TimerTask() {
                                @Override
                                public void run() {
                                    // A long press opens LED 7 with argument 4; a short press
                                    // posts "sys.mark.file" instead.
                                    b310Phl.openLED(7,4);
                                    pressTimer.cancel();
                                }
                            };
                            timer.schedule(task,1000);
                        }else{
                            if (System.currentTimeMillis() - b310KeyDownTime < 1000) {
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
                    break;

                case KEY_VIDEO_RECORD:
                        if (isDown) {
                            // Recording is toggled on key down only; the release is ignored.
                            EventBus.getDefault().post(new SystemAction("sys.record"));
                        }
                    break;
                case KEY_SOS:
                        if (isDown) {
                            b310KeyDownTime = System.currentTimeMillis();
                            final Timer pressTimer = new Timer();
                            timer = pressTimer;
                            task=new TimerTask() {
                                @Override
                                public void run() {
                                    // A long press posts "sys.sos"; a short press instead calls
                                    // openLED(6, 4).
                                    EventBus.getDefault().post(new SystemAction("sys.sos"));
                                    pressTimer.cancel();
                                }
                            };
                            timer.schedule(task,1000);
                        }else{
                            if (System.currentTimeMillis() - b310KeyDownTime < 1000) {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                if (task != null) {
                                    task.cancel();
                                    task = null;
                                }
                                b310Phl.openLED(6,4);
                            }
                        }
                    break;
                case KEY_AUDIO_RECORD:
                if (isDown) {
                    b310KeyDownTime = System.currentTimeMillis();
                    final Timer pressTimer = new Timer();
                    timer = pressTimer;
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            // For a long press, DSJ-T12 and B300 run altitude zero calibration
                            // while other models open LED 4. A short press posts
                            // "sys.record.audio".
                            if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) {
                                b310Phl.altitudeZeroCalibration();
                            } else {
                                b310Phl.openLED(4, 4);
                            }
                            pressTimer.cancel();
                        }
                    };
                    timer.schedule(task, 1000);
                } else {
                    if (System.currentTimeMillis() - b310KeyDownTime < 1000) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (task != null) {
                            task.cancel();
                            task = null;
                        }
                        EventBus.getDefault().post(new SystemAction("sys.record.audio"));
                    }
                }
                    break;

                case KEY_PTT:
                    if (isDown) {
                        // Push-to-talk follows the key directly: start on down and end on up.
                        EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                    } else {
                        EventBus.getDefault().post(new SystemAction("sys.ptt.end"));
                    }
                    break;


                default:
                    break;

            }
        }

        // Reached for every action, including those handled above, with szAction left unchanged.
        super.ActionCallback(action, context);
    }
}
