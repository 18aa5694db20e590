/*
 * Applies one press-time rule to four keys on two device models. Each down broadcast queues a
 * message that the main-thread handler turns into a start-talk or LED action after 1000 ms, and
 * the matching up broadcast checks whether that message is still pending. For the SOS, photo and
 * mark keys, a pending message means a short press, so it is cancelled and the command is renamed
 * to SOS (plus a posted video upload), snapshot or file mark. PTT differs: a short press does
 * nothing, and a release after the hold ends talk.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class DSJT9PROActionCB extends DefaultActionCB {
    // 按下SOS 1秒发送LED灯控制
    private final int SOS_LONG_PRESS = 1001;
    // 按下PTT 1秒启动对讲
    private final int PTT_LONG_PRESS = 1002;
    // 按下拍照键 1秒发送LED灯控制
    private final int PHOTO_LONG_PRESS = 1003;
    // 按下标记键 1秒发送LED灯控制
    private final int MARK_LONG_PRESS = 1004;

    /**
     * Every case posts a fresh action on the event bus. The three LED cases differ only in the
     * first LED parameter; the second is fixed at 4.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SOS_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(1, null, new PhlLedParams(6, 4))));
                    break;

                case PTT_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                    break;

                case PHOTO_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(1, null, new PhlLedParams(5, 4))));
                    break;

                case MARK_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(1, null, new PhlLedParams(7, 4))));
                    break;
            }
        }
    };

    @Override
    public void init(Context db) {
        super.init(db);
    }

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-T9PRO") || Build.MODEL.equals("B302");
    }

    @Override
    public void ActionCallback(SystemAction cmd, Context context) {
        PhlPostParams phlPostParams = cmd.param != null ? (PhlPostParams) cmd.param : null;

        if (cmd.szAction.equals("sys.customized")) {
            // Customized commands without params, intent or action name return here without
            // reaching the default callback, so they are dropped entirely. Other commands skip
            // this check.
            if (phlPostParams == null || phlPostParams.intent == null || TextUtils.isEmpty(phlPostParams.intent.getAction())) {
                return;
            }
            String action = phlPostParams.intent.getAction();
            if (action.equals("android.intent.action.PRESS_SOS_KEY")) { //  按下SOS
                handler.sendEmptyMessageDelayed(SOS_LONG_PRESS, 1000);
            } else if (action.equals("android.intent.action.UP_SOS_KEY")) {
                if (handler.hasMessages(SOS_LONG_PRESS)) {  // 移除SOS_LONG_PRESS延时消息
                    handler.removeMessages(SOS_LONG_PRESS);
                    cmd.szAction = "sys.sos";       // 发送SOS命令
                    EventBus.getDefault().post(new SystemAction("sys.upload.video")); // 上传视频
                }
            } else if (action.equals("android.intent.action.DOWN_PTT_KEY")) {   // 按下PTT
                handler.sendEmptyMessageDelayed(PTT_LONG_PRESS, 1000);
            } else if (action.equals("android.intent.action.UP_PTT_KEY")) {
                // A still-pending start means the tap lasted less than 1000 ms, so neither start
                // nor end is sent.
                if (handler.hasMessages(PTT_LONG_PRESS)) {
                    handler.removeMessages(PTT_LONG_PRESS);
                } else {
                    cmd.szAction = "sys.ptt.end";  // 松开PTT，退出对讲
                }
            } else if (action.equals("android.intent.action.PRESS_PIC_KEY")) {  // 按下拍照
                handler.sendEmptyMessageDelayed(PHOTO_LONG_PRESS, 1000);
            } else if (action.equals("android.intent.action.UP_PIC_KEY")) {    // 释放拍照
                // If released within 1000 ms, the LED message is cancelled and a snapshot is
                // taken. Once the message has fired, the up broadcast leaves the command
                // unchanged.
                if (handler.hasMessages(PHOTO_LONG_PRESS)) {
                    handler.removeMessages(PHOTO_LONG_PRESS);
                    cmd.szAction = "sys.snapshot";
                }
            } else if (action.equals("android.intent.action.PRESS_MARK_KEY")) {  // 按下标记
                handler.sendEmptyMessageDelayed(MARK_LONG_PRESS, 1000);
            } else if (action.equals("android.intent.action.UP_MARK_KEY")) {    // 释放标记
                // Same short-press test as the photo key, ending in a file mark.
                if (handler.hasMessages(MARK_LONG_PRESS)) {
                    handler.removeMessages(MARK_LONG_PRESS);
                    cmd.szAction = "sys.mark.file";
                }
            }
        }

        super.ActionCallback(cmd, context);
    }
}
