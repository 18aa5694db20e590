/*
 * Tells short from long presses of four ZS15 keys that arrive as type 1 PhlPostParams intents.
 * Each down queues a 1500 ms message for that key on a main-looper Handler and sets the key's
 * flag. An up that arrives while the flag is still set is a short press and is rewritten into an
 * action. If the message fires first, handleMessage clears the flag and posts the long-press
 * action on EventBus, so the later up stays sys.customized.
 */
package com.mivibex.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.ZS15Phl;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

/**
 * ZS15动作回调
 */
public class ZS15ActionCB extends DefaultActionCB {
    private static final String TAG = "ZS15ActionCB";
    private static final int KEY_PRESS_RECORD = 1;  // record 键长按事件
    private static final int KEY_PRESS_AUDIO = 2;   // audio 键长按事件
    private static final int KEY_PRESS_SOS = 4;     // sos 键长按事件
    private static final int KEY_PRESS_CAMERA = 3;  // camera 键长按事件
    /**
     * True from a key's down until its up or its timer, whichever comes first; both ActionCallback
     * and handleMessage write it.
     */
    private boolean recordKeyFlag = false;
    private boolean sosKeyFlag = false;
    private boolean audioKeyFlag = false;
    private boolean cameraKeyFlag = false;

    @Override
    public boolean isMatchDevice() {
        return ZS15Phl.isY803S();
    }

    @Override
    public void init(Context context) {
        super.init(context);

    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        // Stays null when param is null, is not a PhlPostParams, or has a type other than 1; the
        // action then reaches super unchanged.
        Intent intent = null;
        try {
            if(null != action.param) {
                PhlPostParams params = (PhlPostParams) action.param;
                if(params.type == 1) {
                    intent = params.intent;
                }
            }
        } catch (Exception e) {
            intent = null;
        }

        if(action.szAction.equals("sys.customized") && intent != null){
            String intentAction = intent.getAction();
            if (intentAction == null) {
                // Returning skips super, so this action is dropped.
                return;
            }
            Log.d(TAG, "action: " + intentAction);

            // 按下F1键，启动定时器监听按键是否长按; Record key down
            if (intentAction.equals("com.android.KEYCODE_F1.ACTION_DOWN")) {
                // Removing any pending message first means a repeated down before an up restarts
                // the 1500 ms count instead of queuing a second timer.
                handler.removeMessages(KEY_PRESS_RECORD);
                BVHandlerUtils.sendMessageDelayed(handler, KEY_PRESS_RECORD, null, 1500);
                recordKeyFlag = true;
            } else if (intentAction.equals("com.android.KEYCODE_F1.ACTION_UP")) {
                // Record key up
                if (recordKeyFlag) {
                    handler.removeMessages(KEY_PRESS_RECORD);
                    recordKeyFlag = false;
                    action.szAction = "sys.record";
                }
            } else if (intentAction.equals("com.android.KEYCODE_F4.ACTION_DOWN")) {
                // Audio key down
                handler.removeMessages(KEY_PRESS_AUDIO);
                BVHandlerUtils.sendMessageDelayed(handler, KEY_PRESS_AUDIO, null, 1500);
                audioKeyFlag = true;
            }else if (intentAction.equals("com.android.KEYCODE_F4.ACTION_UP")) {
                // Audio key up
                if (audioKeyFlag) {
                    handler.removeMessages(KEY_PRESS_AUDIO);
                    audioKeyFlag = false;
                    action.szAction = "sys.record.audio";
                }
            } else if (intentAction.equals("com.android.SOS.ACTION_DOWN")) {
                // SOS key down
                handler.removeMessages(KEY_PRESS_SOS);
                BVHandlerUtils.sendMessageDelayed(handler, KEY_PRESS_SOS, null, 1500);
                sosKeyFlag = true;
            } else if(intentAction.equals("com.android.SOS.ACTION_UP")) {
                // SOS key up
                if(sosKeyFlag) {
                    handler.removeMessages(KEY_PRESS_SOS);
                    sosKeyFlag = false;
                    action.szAction = "sys.sos";
                    // The SOS short press clears the param; the other short presses keep the key's
                    // PhlPostParams.
                    action.param = null;
                }
            } else if (intentAction.equals("com.android.KEYCODE_F5.ACTION_DOWN")) {
                // Camera key down
                handler.removeMessages(KEY_PRESS_CAMERA);
                BVHandlerUtils.sendMessageDelayed(handler, KEY_PRESS_CAMERA, null, 1500);
                cameraKeyFlag = true;
            } else if (intentAction.equals("com.android.KEYCODE_F5.ACTION_UP")) {
                // Camera key up
                if (cameraKeyFlag) {
                    handler.removeMessages(KEY_PRESS_CAMERA);
                    cameraKeyFlag = false;
                    action.szAction = "sys.snapshot";
                }
            }
        }
        super.ActionCallback(action, context);
    }

    // 监听长按定时器
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Long presses map as follows: record and camera post LED control actions with type 0
            // PhlPostParams and PhlLedParams (7,4) and (5,4), audio posts sys.record.audio, and
            // SOS posts sys.mark.file.
            switch (msg.what) {
                case KEY_PRESS_RECORD:
                    recordKeyFlag = false;
                    EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(0, null, new PhlLedParams(7, 4))));
                    break;
                case KEY_PRESS_AUDIO:
                    audioKeyFlag = false;
                    EventBus.getDefault().post(new SystemAction("sys.record.audio"));
                    break;
                case KEY_PRESS_SOS:
                    sosKeyFlag = false;
                    Log.d(TAG, "重点标记");
                    EventBus.getDefault().post(new SystemAction("sys.mark.file"));
                    break;
                case KEY_PRESS_CAMERA:
                    cameraKeyFlag = false;
                    EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(0, null, new PhlLedParams(5, 4))));
                    break;
            }
        }
    };

}
