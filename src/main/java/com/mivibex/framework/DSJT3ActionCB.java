/*
 * Handles the PTT and adapter keys with one main-thread handler and two delayed messages. Each
 * message is scheduled on key down and checked on key up to decide whether the press was short.
 * PTT works as hold to talk: held past 1000 ms it posts a start, and a release after that ends
 * talk. The adapter key works the other way round: held past 1000 ms it posts LED control, while a
 * release before then sends SOS and a video upload instead.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class DSJT3ActionCB extends DefaultActionCB {
    // 按下PTT 1秒启动对讲
    private final int PTT_LONG_PRESS = 101;
    // 按下SOS 1秒启动LED灯
    private final int SOS_LONG_PRESS = 102;


    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PTT_LONG_PRESS:  // 按下1秒发送启动对讲命令
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                    break;
                case SOS_LONG_PRESS:  // 按下1秒发送LED灯控制命令
                    EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(1, null, new PhlLedParams(6, 4))));
                    break;

            }
        }
    };

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-T3");
    }

    @Override
    public void init(Context db) {
        super.init(db);
    }

    @Override
    public void ActionCallback(SystemAction cmd, Context context) {
        PhlPostParams phlPostParams = cmd.param != null ? (PhlPostParams) cmd.param : null;

        if (cmd.szAction.equals("sys.customized")) {
            String action = phlPostParams.intent.getAction();
            if (action.equals("android.intent.action.DOWN_PTT_KEY")) {  // 按下PTT消息，延时1秒执行
                // Each down queues another message. On up, hasMessages only shows whether any of
                // them is still pending.
                handler.sendEmptyMessageDelayed(PTT_LONG_PRESS, 1000);
            } else if (action.equals("android.intent.action.UP_PTT_KEY")) {
                if (handler.hasMessages(PTT_LONG_PRESS)) {           // 由于1秒内释放PTT，移除PTT_LONG_PRESS延时消息
                    handler.removeMessages(PTT_LONG_PRESS);
                } else {                                             // 松开PTT，退出对讲
                    cmd.szAction = "sys.ptt.end";
                }

            } else if (action.equals("android.intent.action.DOWN_ADAPTER_KEY")) { // 按下SOS消息，延时1秒执行
                handler.sendEmptyMessageDelayed(SOS_LONG_PRESS, 1000);
            } else if (action.equals("android.intent.action.UP_ADAPTER_KEY")) {
                // A pending message means the key went up within 1000 ms. If the message already
                // fired, the LED request was posted and this up leaves the customized command
                // unchanged.
                if (handler.hasMessages(SOS_LONG_PRESS)) {  // 1秒内释放SOS，取消LED灯控制消息
                    handler.removeMessages(SOS_LONG_PRESS);
                    cmd.szAction = "sys.sos";       // 发送SOS命令
                    EventBus.getDefault().post(new SystemAction("sys.upload.video")); // 上传视频
                }

            }
        }

        super.ActionCallback(cmd, context);
    }
}
