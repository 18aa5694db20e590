/*
 * Implements hold to talk for the PTT key with a 500 ms threshold. Down queues a main-thread
 * message that posts start talk, and up either cancels the still-pending message or renames the
 * command to end talk. Customized commands missing params, intent or action name return early and
 * skip the default callback.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class DSJZJXS5A1ActionCB extends DefaultActionCB {
    // 按下PTT 0.5秒启动对讲
    private final int PTT_LONG_PRESS = 101;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PTT_LONG_PRESS:  // 按下0.5秒发送启动对讲命令
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                    break;
            }
        }
    };

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-ZJXS5A1");
    }

    @Override
    public void ActionCallback(SystemAction cmd, Context context) {
        PhlPostParams phlPostParams = cmd.param != null ? (PhlPostParams) cmd.param : null;

        if (cmd.szAction.equals("sys.customized")) {
            if (phlPostParams == null || phlPostParams.intent == null || TextUtils.isEmpty(phlPostParams.intent.getAction())) {
                return;
            }

            String action = phlPostParams.intent.getAction();

            if (action.equals("android.intent.action.DOWN_PTT_KEY")) {   // 按下PTT
                // For example, a release 300 ms after the down finds the message pending, so it is
                // removed and neither start nor end is sent. At 700 ms the start has already fired
                // and the up ends talk.
                mHandler.sendEmptyMessageDelayed(PTT_LONG_PRESS, 500);
            } else if (action.equals("android.intent.action.UP_PTT_KEY")) {
                if (mHandler.hasMessages(PTT_LONG_PRESS)) {
                    mHandler.removeMessages(PTT_LONG_PRESS);
                } else {
                    cmd.szAction = "sys.ptt.end";  // 松开PTT，退出对讲
                }
            }
        }

        super.ActionCallback(cmd, context);
    }
}
