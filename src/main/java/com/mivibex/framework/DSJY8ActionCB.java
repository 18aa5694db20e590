/*
 * Decodes the key code and the up/down flag from customized broadcasts. It acts directly, posting
 * new actions on the event bus or driving the LED through the child peripheral, instead of
 * renaming the command. Four keys share a tap-or-hold scheme: down records the time and queues a
 * handler message for 1000 ms. An up inside that window cancels the message and performs the tap
 * action, while a longer hold lets the handler perform the hold action. Video record and PTT act
 * immediately. The command still reaches the default callback unchanged.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.DSJY8Phl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class DSJY8ActionCB extends DefaultActionCB {
    private static final String TAG = "DSJY8ActionCB";

    private static final int KEY_CAMERA = 27;
    private static final int KEY_VIDEO_RECORD = 130;
    private static final int KEY_AUDIO_RECORD = 290;
    private static final int KEY_PTT = 291;
    private static final int KEY_SOS = 292; // SOS
    private static final int KEY_RECORD_IMP = 293;

    /**
     * Child peripheral, cast to the device class in init. The handler and the SOS key use it, so
     * init must run before any of those keys arrive.
     */
    private DSJY8Phl dsjy8Phl;

    private Context mContext;

    /**
     * Shared by all four tap-or-hold keys. Pressing a second key before releasing the first
     * overwrites the start time that the first key's up will measure from.
     */
    private long dsjY8KeyDownTime = 0;

    /**
     * Handler message codes, one per tap-or-hold key. They are separate from the key codes above.
     */
    private final int KEY_CAMERA_DOWN = 400;
    private final int KEY_AUDIO_RECORD_DOWN = 401;
    private final int KEY_RECORD_IMP_DOWN = 402;
    private final int KEY_SOS_DOWN = 403;

    /**
     * Runs each hold action on the main looper once its key has stayed down for 1000 ms. The SOS
     * hold posts SOS and a video upload together.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KEY_CAMERA_DOWN:
                    FlashUtils.getInstance(mContext).setFlashModel();
                    break;
                case KEY_AUDIO_RECORD_DOWN:
                    dsjy8Phl.openLED(4, 4);
                    break;
                case KEY_RECORD_IMP_DOWN:
                    dsjy8Phl.openLED(7, 4);
                    break;
                case KEY_SOS_DOWN:
                    EventBus.getDefault().post(new SystemAction("sys.sos"));
                    EventBus.getDefault().post(new SystemAction("sys.upload.video"));
                    break;
            }
        }
    };

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-Y8");
    }

    @Override
    public void init(Context db) {
        super.init(db);
        this.mContext = db;
        dsjy8Phl = (DSJY8Phl) PhlMgr.getChildPhl();
    }

    @Override
    public void ActionCallback(SystemAction cmd, Context context) {

        if (cmd.szAction.equals("sys.customized")) {
            PhlPostParams phlPostParams = (PhlPostParams) cmd.param;
            // Without the flag the event counts as a down. Without a key code the value 0 matches
            // no case, so the only effect is the forward to the default callback.
            boolean keyDown = phlPostParams.intent.getBooleanExtra("keycode_down", true);
            switch (phlPostParams.intent.getIntExtra("keycode_value", 0)) {
                case KEY_CAMERA:  // 单击拍照，长按切换闪光灯模式
                    if (keyDown) {
                        dsjY8KeyDownTime = System.currentTimeMillis();
                        handler.sendEmptyMessageDelayed(KEY_CAMERA_DOWN, 1000);
                    } else {
                        // For example, a down at 10,000 ms and an up at 10,600 ms give 600, which
                        // is inside the window, so the flash message is cancelled.
                        long downTime = System.currentTimeMillis() - dsjY8KeyDownTime;
                        // The window matches the 1000 ms timer. A short press takes a snapshot;
                        // held past 1 s, the handler switches the flash mode.
                        if (downTime < 1000) {
                            handler.removeMessages(KEY_CAMERA_DOWN);
                            EventBus.getDefault().post(new SystemAction("sys.snapshot"));
                        }
                    }
                    break;

                case KEY_AUDIO_RECORD:  // 单击录音，长按打开LED灯
                    if (keyDown) {
                        dsjY8KeyDownTime = System.currentTimeMillis();
                        handler.sendEmptyMessageDelayed(KEY_AUDIO_RECORD_DOWN, 1000);
                    } else {
                        long downTime = System.currentTimeMillis() - dsjY8KeyDownTime;
                        // Same 1000 ms window as the camera key. A short press starts an audio
                        // recording; held past 1 s, the handler opens the LED.
                        if (downTime < 1000) {
                            handler.removeMessages(KEY_AUDIO_RECORD_DOWN);
                            EventBus.getDefault().post(new SystemAction("sys.record.audio"));
                        }
                    }
                    break;

                case KEY_VIDEO_RECORD:  // 按下开关录像
                    if (keyDown) {
                        EventBus.getDefault().post(new SystemAction("sys.record"));
                    }
                    break;

                case KEY_SOS:  // SOS按钮  长按发送SOS，单击打开LED灯
                    if (keyDown) {
                        dsjY8KeyDownTime = System.currentTimeMillis();
                        handler.sendEmptyMessageDelayed(KEY_SOS_DOWN, 1000);
                    } else {
                        long downTime = System.currentTimeMillis() - dsjY8KeyDownTime;
                        // Tap and hold are reversed from the other keys: a release within 1000 ms
                        // opens an LED directly, while the queued message sends SOS.
                        if (downTime < 1000) {
                            handler.removeMessages(KEY_SOS_DOWN);
                            dsjy8Phl.openLED(6, 4);
                        }
                    }
                    break;

                case KEY_PTT:    // PTT  按下开启对讲，松开关闭对讲
                    if (keyDown) {
                        EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                    } else {
                        EventBus.getDefault().post(new SystemAction("sys.ptt.end"));
                    }
                    break;

                case KEY_RECORD_IMP:  // 点击插入MARK文件  长按打开LED灯
                    if (keyDown) {
                        dsjY8KeyDownTime = System.currentTimeMillis();
                        handler.sendEmptyMessageDelayed(KEY_RECORD_IMP_DOWN, 1000);
                    } else {
                        long downTime = System.currentTimeMillis() - dsjY8KeyDownTime;
                        // If released within 1000 ms, the message is cancelled and a file mark is
                        // posted. A longer hold opens an LED through the handler.
                        if (downTime < 1000) {
                            handler.removeMessages(KEY_RECORD_IMP_DOWN);
                            EventBus.getDefault().post(new SystemAction("sys.mark.file"));
                        }
                    }
                    break;
            }
        }

        super.ActionCallback(cmd, context);
    }
}
