/*
 * Handles PTT as hold to talk. Start is posted by a main-thread handler 1000 ms after the down
 * broadcast, and end is sent on release only if that start already fired. Two further broadcasts,
 * a long press of the video key and its cancellation, each call StorageMgr's isRecord after
 * checking the recording flag in mpu's shared data. The first acts only when not recording, the
 * second only when recording.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.DSJYV9Phl;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.framework.storage.StorageMgr;

import org.greenrobot.eventbus.EventBus;

public class DSJYV9ActionCB extends DefaultActionCB {
    private final String TAG = "DSJYV9ActionCB";

    private final int PTT_LONG_PRESS = 101;

    /**
     * The only queued message is the PTT start. Whether it is still pending on release tells a tap
     * from a hold.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PTT_LONG_PRESS:  // 按下1秒发送启动对讲命令
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                    break;

            }
        }
    };

    @Override
    public boolean isMatchDevice() {
        return DSJYV9Phl.isYSW();
    }

    @Override
    public void ActionCallback(SystemAction cmd, Context context) {
        PhlPostParams phlPostParams = cmd.param != null ? (PhlPostParams) cmd.param : null;

        if (cmd.szAction.equals("sys.customized")) {
            // Incomplete customized commands return here and never reach the default callback.
            if (phlPostParams == null || phlPostParams.intent == null || TextUtils.isEmpty(phlPostParams.intent.getAction())) {
                return;
            }
            String action = phlPostParams.intent.getAction();
            if (action.equals("android.intent.action.DOWN_PTT_KEY")) {  // 按下PTT消息，延时1秒执行
                handler.sendEmptyMessageDelayed(PTT_LONG_PRESS, 1000);
            } else if (action.equals("android.intent.action.UP_PTT_KEY")) {
                if (handler.hasMessages(PTT_LONG_PRESS)) {           // 由于1秒内释放PTT，移除PTT_LONG_PRESS延时消息
                    handler.removeMessages(PTT_LONG_PRESS);
                } else {                                             // 松开PTT，退出对讲
                    cmd.szAction = "sys.ptt.end";
                }
            } else if (action.equals("android.intent.action.LONG_PRESS_VIDEO_KEY")) {


                // The two video-key branches run the same logging and storage call and differ only
                // in the recording state they require. The long press acts when idle, and the
                // cancel acts when recording.
                if (!mpu.getMpuShareDate().isRecord()) {
                    BVLog.Info(BVLog.MessageType.ACTION, "Key Record");
                    Log.i(TAG, "Record");
                    StorageMgr.getInst().isRecord();
                }
            } else if (action.equals("android.intent.action.LONG_PRESS_VIDEO_KEY_CANCELED")) {
                if (mpu.getMpuShareDate().isRecord()) {
                    BVLog.Info(BVLog.MessageType.ACTION, "Key Record");
                    Log.i(TAG, "Record");
                    StorageMgr.getInst().isRecord();
                }
            }
        }

        super.ActionCallback(cmd, context);
    }
}
