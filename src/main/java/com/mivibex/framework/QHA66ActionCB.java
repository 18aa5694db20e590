/*
 * Maps QHA66 key broadcasts to recording, push-to-talk and SOS actions, then hands every action to
 * the parent callback. The video-key long press and its cancel both call the storage manager's
 * record entry, and each does so only in one recording state. Push-to-talk uses a one-second timer
 * on the main looper. Holding the key posts a PTT start on the event bus, and a release after that
 * becomes a PTT end. SOS presses rewrite the action and call openLED or closeLED with 6.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.QHA66Phl;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.framework.storage.StorageMgr;

import org.greenrobot.eventbus.EventBus;

public class QHA66ActionCB extends DefaultActionCB {
    private final String TAG = getClass().getSimpleName();
    Handler handler;
    private final int PTT_START = 30;

    public QHA66ActionCB() {
        // Bound to the main looper, so the delayed PTT start is handled on the main thread
        // whatever thread delivers the key action.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PTT_START:
                        EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                        break;
                }
            }
        };
    }

    @Override
    public boolean isMatchDevice() {
        return QHA66Phl.isA66();
    }

    @Override
    public void init(Context mcu) {
        super.init(mcu);
    }

    @Override
    public void ActionCallback(SystemAction action, Context mcu) {
        PhlPostParams params = null;
        if (null != action.param) {
            params = (PhlPostParams) action.param;
        }

        if (action.szAction.equals("sys.customized")) {
            String intentAction = params.intent.getAction();
            if (intentAction.equals("android.intent.action.LONG_PRESS_VIDEO_KEY_CANCELED")) {
                // The cancel path reaches the storage manager only while recording is active. The
                // long-press branch below is the mirror case and acts only while not recording.
                if (mpu.getMpuShareDate().isRecord()) {
                    BVLog.Info(BVLog.MessageType.ACTION, "Key Record");
                    Log.i(TAG, "Record");
                    StorageMgr.getInst().isRecord();
                }
            } else if (intentAction.equals("android.intent.action.LONG_PRESS_VIDEO_KEY")) {
                if (!mpu.getMpuShareDate().isRecord()) {
                    BVLog.Info(BVLog.MessageType.ACTION, "Key Record");
                    Log.i(TAG, "Record");
                    StorageMgr.getInst().isRecord();
                }
            } else if (intentAction.equals("android.intent.action.DOWN_PTT_KEY")) {
                // A release within 1000 ms removes this message, so a tap sends neither start nor
                // end. Only a hold past one second starts PTT.
                handler.sendEmptyMessageDelayed(PTT_START, 1000);
            } else if (intentAction.equals("android.intent.action.UP_PTT_KEY")) {
                if (handler.hasMessages(PTT_START)) {
                    handler.removeMessages(PTT_START);
                } else {
                    // No pending message means the start has already fired, so this release is
                    // turned into a PTT end.
                    action.szAction = "sys.ptt.end";
                }
            } else if (intentAction.equals("android.intent.action.PRESS_SOS_KEY")) {
                action.szAction = "sys.sos";
                // The action is rewritten to SOS and still reaches the parent callback below,
                // along with the LED call.
                PhlMgr.getmPhl().openLED(6, 4);
            } else if (intentAction.equals("android.intent.action.LONG_PRESS_SOS_KEY")) {
                PhlMgr.getmPhl().closeLED(6);
            }
        }

        super.ActionCallback(action, mcu);
    }

}
