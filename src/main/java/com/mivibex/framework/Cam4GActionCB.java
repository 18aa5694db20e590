/*
 * Renames Cam-4G key actions in place and passes them on to the default handler. Each
 * "sys.customized" action carries a key code and a key action in its intent extras. Most keys are
 * renamed by rewriting szAction, so the base class sees the new name. The SOS key is timed
 * instead: a press starts a two-second Timer that posts "sys.sos" on the event bus, and a release
 * before it fires cancels it and turns the release into an LED-control action. sosTimer is shared
 * between the calling thread and the Timer thread, so both sides lock on this instance.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class Cam4GActionCB extends DefaultActionCB {

    private static final int KEY_CODE_MARK = 0X83;  // 标记
    private static final int KEY_CODE_SOS = 0X84;   // SOS
    private static final int KEY_CODE_AUDIO = 0X85; // 录音
    private static final int KEY_CODE_CAMERA = 0X86;// 拍照
    private static final int KEY_CODE_RECORD = 0X87;// 录像
    private static final int KEY_CODE_PTT = 0X88;   // PTT
    private static final int KEY_CODE_BATTERY = 141;//电池

    private static final int KEY_CODE_POWER = 26;   // POWER

    /**
     * Pending SOS long-press timer, guarded by this. It is non-null only between an SOS press and
     * either its release or its two-second expiry.
     */
    private Timer sosTimer;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("Cam-4G");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        if (action.szAction.equals("sys.customized")) {
            PhlPostParams param = (PhlPostParams) action.param;
            // The -1 defaults mean a missing extra matches no key branch, so the action passes
            // through unchanged.
            int keyCode = param.intent.getIntExtra("KEY_CODE", -1);
            int keyAction = param.intent.getIntExtra("KEY_ACTION", -1);

            if (keyCode == KEY_CODE_AUDIO && keyAction == KeyEvent.ACTION_UP) {
                action.szAction = "sys.record.audio";
            } else if (keyCode == KEY_CODE_MARK && keyAction == KeyEvent.ACTION_UP) {
                action.szAction = "sys.mark.file";
            } else if (keyCode == KEY_CODE_PTT && keyAction == KeyEvent.ACTION_DOWN) {
                action.szAction = "sys.ptt.start";
            } else if (keyCode == KEY_CODE_PTT && keyAction == KeyEvent.ACTION_UP) {
                action.szAction = "sys.ptt.end";
            } else if (keyCode == KEY_CODE_RECORD && keyAction == KeyEvent.ACTION_UP) {
                action.szAction = "sys.record";
            } else if (keyCode == KEY_CODE_CAMERA && keyAction == KeyEvent.ACTION_UP) {
                action.szAction = "sys.snapshot";
            }else if (keyCode == KEY_CODE_SOS && keyAction == KeyEvent.ACTION_DOWN) {

                // A repeated press cancels any earlier timer first, so only the latest press can
                // fire.
                synchronized (this) {
                    if (sosTimer != null) {
                        sosTimer.cancel();
                        sosTimer = null;
                    }
                    final Timer timer = new Timer();
                    sosTimer = timer;
                    sosTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            boolean fire = false;
                            synchronized (Cam4GActionCB.this) {
                                // Identity check: if a release cleared sosTimer or a newer press
                                // replaced it in the meantime, this stale task does nothing.
                                if (sosTimer == timer) {
                                    sosTimer.cancel();
                                    sosTimer = null;
                                    fire = true;
                                }
                            }
                            // The post happens outside the lock, so subscribers run without
                            // holding this instance's monitor.
                            if (fire) {
                                EventBus.getDefault().post(new SystemAction("sys.sos"));
                            }

                        }
                    }, 2*1000);

                }
            }else if (keyCode == KEY_CODE_SOS && keyAction == KeyEvent.ACTION_UP) {

                synchronized (this) {
                    // Only a release that arrives while the timer is still pending, a press under
                    // two seconds, becomes an LED action. After a long press the timer is already
                    // null, so the release passes on unchanged as "sys.customized".
                    if (sosTimer != null) {
                        sosTimer.cancel();
                        sosTimer = null;
                        action.szAction = "sys.led.control";
                        ((PhlPostParams) action.param).object = new PhlLedParams(6,4);
                    }
                }
            }
        }
        // Reached for every action, whether or not it was renamed above.
        super.ActionCallback(action, context);
    }
}
