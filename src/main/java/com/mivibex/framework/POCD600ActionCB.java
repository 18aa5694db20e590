/*
 * Handles custom key broadcasts on the PoC-D600 model by timing presses of the F5 key. Holding F5
 * for two seconds toggles the flashlight through a handler on the main looper. Releasing it sooner
 * rewrites the action to a file mark. Every action, whether rewritten or not, is then passed to
 * the parent callback.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class POCD600ActionCB extends DefaultActionCB {

    /**
     * Message code for the delayed flash toggle. Whether it is still pending is how a release
     * tells a short press from a long one.
     */
    private final int SWITCH_FLASH_LIGHT = 100;

    @Override
    public boolean isMatchDevice() {
        return android.os.Build.MODEL.equals("PoC-D600");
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
            if (params.intent.getAction().equals("com.android.F5.ACTION_DOWN")) {
                // Schedules the toggle for 2000 ms later. If the key is still down when it fires,
                // the flashlight switches, and the later release finds no pending message, so it
                // leaves the action alone.
                handler.sendEmptyMessageDelayed(SWITCH_FLASH_LIGHT, 2000);
            } else if (params.intent.getAction().equals("com.android.F5.ACTION_UP")) {
                if (handler.hasMessages(SWITCH_FLASH_LIGHT)) {
                    handler.removeMessages(SWITCH_FLASH_LIGHT);
                    action.szAction = "sys.mark.file";
                }
            }
        }

        super.ActionCallback(action, mcu);
    }

    Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SWITCH_FLASH_LIGHT:
                    FlashUtils.getInstance(mcu).setFlashModel();
                    break;
            }
        }
    };

}
