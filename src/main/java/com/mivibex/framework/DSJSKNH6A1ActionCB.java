/*
 * Tells a short press of the video key from a hold. The down broadcast schedules a delayed
 * main-thread message that starts talk after 1000 ms. The up broadcast either cancels that pending
 * message or, if it already fired, renames the command to end talk. A quick tap therefore yields
 * neither start nor end.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.DSJSKNH6A1Phl;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class DSJSKNH6A1ActionCB extends DefaultActionCB {
    // 长按PTT
    private final int PTT_LONG = 10;
    /**
     * Runs on the main looper. When the delayed message is delivered, talk is started by posting a
     * new action on the event bus rather than through the current command.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PTT_LONG:   // 长按PTT
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                    break;
            }
        }
    };

    @Override
    public boolean isMatchDevice() {
        return DSJSKNH6A1Phl.isH6();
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
            if (action.equals("android.intent.action.DOWN_VIDEO_KEY")) {  // 按下，延时1秒启动对讲
                mHandler.sendEmptyMessageDelayed(PTT_LONG, 1000);
            } else if (action.equals("android.intent.action.UP_VIDEO_KEY")) {  // 松开，退出对讲
                if (mHandler.hasMessages(PTT_LONG)) {
                    mHandler.removeMessages(PTT_LONG);
                } else {
                    cmd.szAction = "sys.ptt.end";
                }
            }
        }

        super.ActionCallback(cmd, context);
    }
}
