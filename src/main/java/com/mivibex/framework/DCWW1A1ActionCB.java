/*
 * Maps DCWW1A1 key broadcasts to system actions, posting them as new events on the EventBus
 * instead of renaming the incoming one. The key is read from the intent extras key_code, key_event
 * and key_status. key_event picks one of two or three behaviours per key, and for the video and
 * PTT keys key_status 0 and 1 start and stop a continuous action. Holding the video key with event
 * 1 starts a Timer that posts "sys.volume.up" every 100 ms until status 1 arrives or the stream
 * volume reaches its maximum. The incoming "sys.customized" action is still passed to the base
 * class afterwards.
 */
package com.mivibex.framework;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.service.MCUApplication;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class DCWW1A1ActionCB extends DefaultActionCB {

    private static final String TAG = "DCWW1A1ActionCB";
    /**
     * Context saved by init. VolumeTimerTask reads AudioManager through it, so init must run
     * before any volume repeat starts.
     */
    private Context context;
    private final static int KEY_VIDEO_RECORD = 135;//视频
    private final static int KEY_AUDIO_RECORD = 0X18;
    private final static int KEY_POWER = 26;
    private final static int KEY_CAMERA = 27;
    private final static int KEY_SOS = 0x19;
    private final static int KEY_PTT = 290;
    /**
     * Repeat timer for the held video key. It is non-null only while a repeat runs.
     */
    private Timer volumeTimer;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DCWW1A1");
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);
        this.context = ctx;
    }

    @Override
    public void ActionCallback(SystemAction action, Context ctx) {
        // Refreshes the inherited mcu field from the caller's context on every action.
        mcu = (MCUApplication) ctx.getApplicationContext();
        Intent intent = null;

        PhlPostParams param = null;
        if (action.param != null) {
            try {
                param = (PhlPostParams) action.param;
                // Only type-1 params carry the key intent. Any other type leaves intent null, so
                // the key switch is skipped.
                if (param.type == 1)
                    intent = param.intent;
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        if (action.szAction.equals("sys.customized") && intent != null) {
            // The -2 defaults mean a missing extra matches no case or branch.
            int keyCode = intent.getIntExtra("key_code", -2);
            int keyEvent = intent.getIntExtra("key_event", -2);
            int keyStatus = intent.getIntExtra("key_status", -2);
            Log.d(TAG, "键值 " + keyCode + ", 事件 " + keyEvent + ", 状态 " + keyStatus);
            switch (keyCode) {
                case KEY_VIDEO_RECORD:
                    if (keyEvent == 0) {
                        // 发送录像事件
                        EventBus.getDefault().post(new SystemAction("sys.record"));
                    } else if (keyEvent == 1) {
                        // closeVolumeTimer runs before each start, so at most one repeat timer
                        // exists.
                        if (keyStatus == 0) {
                            //音量键处理
                            closeVolumeTimer();
                            volumeTimer = new Timer();
                            // Zero delay posts the first volume-up at once, then one every 100 ms,
                            // so a one-second hold posts about ten if the volume is not yet at
                            // maximum.
                            volumeTimer.schedule(new VolumeTimerTask(), 0, 100);
                        } else if (keyStatus == 1) {
                            closeVolumeTimer();
                        }
                    }
                    break;
                // Event 0 posts audio recording. Event 1 posts an LED-control action that reuses
                // the incoming type and intent with new LED parameters.
                case KEY_AUDIO_RECORD:
                    if (keyEvent == 0) {
                        // 发送录音事件
                        EventBus.getDefault().post(new SystemAction("sys.record.audio"));
                    } else if (keyEvent == 1) {
                        // 灯光控制
                        EventBus.getDefault().post(new SystemAction("sys.led.control",
                                new PhlPostParams(param.type, param.intent, new PhlLedParams(0x04, 0x04))));
                    }
                    break;
                // Same pattern as the audio key, with a snapshot for event 0 and different LED
                // parameters for event 1.
                case KEY_CAMERA:
                    if (keyEvent == 0) {
                        // 发送拍照事件
                        EventBus.getDefault().post(new SystemAction("sys.snapshot"));
                    } else if (keyEvent == 1) {
                        // 灯光控制
                        EventBus.getDefault().post(new SystemAction("sys.led.control",
                                new PhlPostParams(param.type, param.intent, new PhlLedParams(0x05, 0x04))));
                    }
                    break;
                // Event 0 marks the file and event 1 raises SOS; other events do nothing.
                case KEY_SOS:
                    if (keyEvent == 0) {
                        // 标记
                        EventBus.getDefault().post(new SystemAction("sys.mark.file"));
                    } else if (keyEvent == 1) {
                        // SOS
                        EventBus.getDefault().post(new SystemAction("sys.sos"));
                    }
                    break;
                // Events 0 and 2 each post an LED-control action with their own parameters. Event
                // 1 starts or ends talk according to key_status.
                case KEY_PTT:
                    if (keyEvent == 0) {
                        // 灯光控制
                        EventBus.getDefault().post(new SystemAction("sys.led.control",
                                new PhlPostParams(param.type, param.intent, new PhlLedParams(0x07, 0x04))));
                    } else if (keyEvent == 1) {
                        if (keyStatus == 0) {
                            EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                        } else if (keyStatus == 1) {
                            EventBus.getDefault().post(new SystemAction("sys.ptt.end"));
                        }
                    } else if (keyEvent == 2) {
                        EventBus.getDefault().post(new SystemAction("sys.led.control",
                                new PhlPostParams(param.type, param.intent, new PhlLedParams(0x04, 0x04))));
                    }
                    break;
            }
        }

        super.ActionCallback(action, ctx);
    }

    /**
     * Does nothing when no timer is running, so it can be called before every start and on every
     * release.
     */
    private void closeVolumeTimer() {
        if (volumeTimer != null) {
            volumeTimer.cancel();
            volumeTimer = null;
        }
    }

    /**
     * Runs on the Timer thread. Volume is read before posting, so at 15 of 15 one more volume-up
     * is still posted before the task stops itself.
     */
    private class VolumeTimerTask extends TimerTask {
        @Override
        public void run() {
            AudioManager kk = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (kk == null) {
                // TimerTask.cancel stops only this task; the Timer's thread stays alive until
                // closeVolumeTimer cancels the Timer itself.
                cancel();
                return;
            }
            int nowVolume = kk.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = kk.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            EventBus.getDefault().post(new SystemAction("sys.volume.up"));
            if (nowVolume >= maxVolume) {
                cancel();
            }
        }
    }
}
