/*
 * Handles Z300 key broadcasts that arrive as type 1 PhlPostParams carrying an intent; everything
 * else goes straight to DefaultActionCB. An SOS key down starts a 1500 ms java.util.Timer. If the
 * timer fires, it posts an SOS and a video upload on EventBus. A release before then cancels it
 * and, only while recording, marks the file. For other type 1 actions, some key-up broadcasts wake
 * the screen depending on the recording state.
 */
package com.mivibex.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.service.MCUApplication;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class Z300ActionCB extends DefaultActionCB {
    private TimerTask task;
    private Timer timer;
    private final String TAG = "Z300ActionCB";
    /**
     * Time of the last SOS key down in milliseconds, read by the following up to choose between a
     * short and a long press.
     */
    private long hyteraKeyDownTime = 0;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("Z300");
    }

    @Override
    public void init(Context context) {
        super.init(context);

    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {

        // A param that is not a PhlPostParams (the Integer of sys.sos), null params, a type other
        // than 1, or no intent pass straight to super.
        PhlPostParams params = action.param instanceof PhlPostParams ? (PhlPostParams) action.param : null;

        if (params == null || params.type != 1 || params.intent == null)
            super.ActionCallback(action, context);
        else if (action.szAction.equals("sys.customized")) {// 监听SOS物理按键
            if (params.intent.getAction().equals("com.yl.sos.keydown")) {
                Log.i(TAG, "SOS Down");
                hyteraKeyDownTime = System.currentTimeMillis();
                // Cancelling the previous Timer ends its thread, so a second down before any
                // release leaves only the newest countdown.
                if (timer != null)
                    timer.cancel();
                // Kept in a local so the task cancels its own Timer even after the field points at
                // a newer one. The cancel inside run lets that thread end after its single run.
                final Timer sosTimer = new Timer();
                timer = sosTimer;
                task = new TimerTask() {
                    @Override
                    public void run() {
                        if (mcu.getMcuShareDate().getDialogStatus())
                            EventBus.getDefault().post(new SystemAction("sys.sos", 1));
                        else
                            EventBus.getDefault().post(new SystemAction("sys.sos", 0));

                        EventBus.getDefault().post(new SystemAction("sys.upload.video"));
                        sosTimer.cancel();
                    }
                };
                timer.schedule(task, 1500);
            } else if (params.intent.getAction().equals("com.yl.sos.keyup")) {
                Log.i(TAG, "SOS UP");
                // Example: a down at t and an up at t+800 gives 800 < 1500, a short press. An up
                // at t+1600 comes after the task has already posted sys.sos, so it passes on as
                // sys.customized.
                if (System.currentTimeMillis() - hyteraKeyDownTime < 1500) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    // When not recording, the short-press up is dropped here without reaching
                    // super.
                    if (!mcu.getMPUApplication().getMpuShareDate().isRecord())
                        return;
                    action.szAction = "sys.mark.file";
                    action.param = null;
                }
            }
            // Both the down and a long-press up reach super as sys.customized.
            super.ActionCallback(action, context);
        } else {
            if (params.intent.getAction().equals("com.tyd.videoLongPressIntentUp"))
                Log.i(TAG, "Record Long Up");
            else if (params.intent.getAction().equals("com.tyd.videoPressIntentUp")) {
                Log.i(TAG, "Record Up");
                if (!mcu.getMPUApplication().getMpuShareDate().isRecord())
                    wakeUpAndUnlock(mcu);
            } else if (params.intent.getAction().equals("com.tyd.recordPressIntentUp")) {
                if (!mcu.getMPUApplication().getMpuShareDate().isAudio())
                    wakeUpAndUnlock(mcu);
            } else if (params.intent.getAction().equals("com.tyd.cameraPressIntentUp")) {
                wakeUpAndUnlock(mcu);
            } else if (params.intent.getAction().equals("com.yl.ptt.keydown"))
                Log.i(TAG, "PTT Down");
            else if (params.intent.getAction().equals("com.yl.ptt.keyup"))
                Log.i(TAG, "PTT UP");
            else if (params.intent.getAction().equals("com.tyd.keyMIntentPressUp"))
                Log.i(TAG, "M Up");
            else if (params.intent.getAction().equals("com.tyd.keyMIntentLongPressUp"))
                Log.i(TAG, "M Long UP");
            super.ActionCallback(action, context);
        }
    }

    /**
     * 监听到按键时，如果屏幕未亮则亮屏
     */
    @SuppressLint("InvalidWakeLockTag")
    public void wakeUpAndUnlock(MCUApplication mcuApplication) {
        Log.i("Test_234", "wakeUpAndUnlock");
        PowerManager pm = (PowerManager) mcuApplication.getSystemService(Context.POWER_SERVICE);
        // Acquiring with ACQUIRE_CAUSES_WAKEUP is what turns the screen on, so the lock is
        // released right away; the 20000 ms timeout only caps how long it could be held.
        if (!pm.isScreenOn()) {
            @SuppressLint("InvalidWakeLockTag")
            PowerManager.WakeLock pmLock = pm.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "mcu bright");
            pmLock.acquire(20000);
            pmLock.release();
        }
    }
}
