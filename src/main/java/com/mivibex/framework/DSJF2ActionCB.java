/*
 * Turns the audio key of a device for which DSJF1Phl.isDSJF1() holds into either a volume ramp or
 * an audio-recording action. Key-down stores the time and starts a Timer that posts
 * "sys.volume.up" after 1500 ms and then every 100 ms. Key-up cancels the ramp, and if the key was
 * held under 1500 ms it rewrites the action to "sys.record.audio". The action always goes on to
 * the superclass.
 */
package com.mivibex.framework;

import android.content.Context;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.DSJF1Phl;
import com.mivibex.framework.phl.bean.PhlPostParams;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class DSJF2ActionCB extends DefaultActionCB {
    /**
     * At most one ramp runs: a new key-down cancels the previous Timer before replacing it; its
     * task posts from the Timer's own thread.
     */
    private Timer volumeTimer;
    /**
     * E.g. down at 0 and up at 1200 ms gives 1200 < 1500, so the action is rewritten to
     * "sys.record.audio"; up at 2000 ms only stops the ramp after about six volume steps, and the
     * action stays "sys.customized".
     */
    private long audioDownTime;

    @Override
    public boolean isMatchDevice() {
        return DSJF1Phl.isDSJF1();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        PhlPostParams params = null;
        if (action.param != null) {
           try {
                // A param of another class is caught and logged, leaving params null, so the key
                // handling is skipped.
                params = (PhlPostParams) action.param;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (action.szAction.equals("sys.customized") && params != null) {
            if (Objects.equals(params.intent.getAction(), "com.runbo.audio.key.down")) {
                audioDownTime = System.currentTimeMillis();
                if (volumeTimer != null) {
                    volumeTimer.cancel();
                }
                volumeTimer = new Timer();
                volumeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //发送增加音量
                        EventBus.getDefault().post(new SystemAction("sys.volume.up"));
                    }
                }, 1500, 100L);
            } else if (Objects.equals(params.intent.getAction(), "com.runbo.audio.key.up")) {
                if (volumeTimer != null) {
                    volumeTimer.cancel();
                    volumeTimer = null;
                }
                if (System.currentTimeMillis() - audioDownTime < 1500) {
                    action.szAction = "sys.record.audio";
                }
            }
        }
        super.ActionCallback(action, context);
    }
}
