/*
 * Renames DSJ71210A1 "sys.customized" key actions in place and then passes them to the base class.
 * The mapping is chosen from the intent extras key_code, key_event and key_status. For the mark,
 * audio and camera keys, event 0 with status 1 selects the main action, and event 1 with status 1
 * selects LED control. That LED branch stores per-key LED parameters in the param's object field.
 * The video key has only the event-0 form, PTT uses event 1 with status 0 for start and status 1
 * for end, and SOS fires on event 1 with status 0. Any other combination leaves the action
 * unchanged.
 */
package com.mivibex.framework;

import android.content.Context;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.DSJ71210A1Phl;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class DSJ71210A1ActionCB extends DefaultActionCB {
    @Override
    public boolean isMatchDevice() {
        return DSJ71210A1Phl.isDSJ71210A1();
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);
    }

    @Override
    public void ActionCallback(SystemAction action, Context ctx) {
        PhlPostParams param = null;
        if (action.param != null) {
            try {
                // A param of another class is caught and printed, leaving param null so key
                // mapping is skipped.
                param = (PhlPostParams) action.param;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (action.szAction.equals("sys.customized") && param != null) {
            // A key_code default of 0 and event and status defaults of -1 match no case.
            int keyCode = param.intent.getIntExtra("key_code", 0);
            int keyEvent = param.intent.getIntExtra("key_event", -1);
            int keyStatus = param.intent.getIntExtra("key_status", -1);
            Log.d("DSJ71210A1TAG", "code: " + keyCode + ", event: " + keyEvent + " status: " + keyStatus);
            // 根据键值分配事件类型
            switch (keyCode) {
                // For example, event 0 with status 1 becomes "sys.mark.file". Event 1 with status
                // 1 becomes "sys.led.control", with PhlLedParams(7, 4) written into the existing
                // param's object, so the LED handler reads it from the same instance.
                case 24:
                    // 标记
                    if (keyEvent == 0 && keyStatus == 1) {
                        // 发送标记事件
                        action.szAction = "sys.mark.file";
                    } else if (keyEvent == 1 && keyStatus == 1) {
                        // 发送灯光控制事件
                        action.szAction = "sys.led.control";
                        ((PhlPostParams) action.param).object = new PhlLedParams(7, 4);
                    }
                    break;
                case 25:
                    // 录音
                    if (keyEvent == 0 && keyStatus == 1) {
                        // 发送录音事件
                        action.szAction = "sys.record.audio";
                    } else if (keyEvent == 1 && keyStatus == 1) {
                        // 发送灯光控制事件
                        action.szAction = "sys.led.control";
                        ((PhlPostParams) action.param).object = new PhlLedParams(6, 4);
                    }
                    break;
                case 27:
                    // 拍照
                    if (keyEvent == 0 && keyStatus == 1) {
                        // 发送拍照事件
                        action.szAction = "sys.snapshot";
                    } else if (keyEvent == 1 && keyStatus == 1) {
                        // 发送灯光控制事件
                        action.szAction = "sys.led.control";
                        ((PhlPostParams) action.param).object = new PhlLedParams(5, 4);
                    }
                    break;
                // Only event 0 with status 1 maps here; this key has no LED form.
                case 0x87:
                    // 录像
                    if (keyEvent == 0 && keyStatus == 1) {
                        // 发送录像事件
                        action.szAction = "sys.record";
                    }
                    break;
                // Press and release both arrive as event 1, and key_status tells them apart.
                case 290:
                    // PTT按下
                    if (keyEvent == 1 && keyStatus == 0) {
                        // 发送PTT开始事件
                        action.szAction = "sys.ptt.start";
                    }
                    // PTT抬起
                    else if (keyEvent == 1 && keyStatus == 1) {
                        // 发送PTT结束事件
                        action.szAction = "sys.ptt.end";
                    }
                    break;
                // Only the status-0 form of event 1 raises SOS; the matching release passes
                // through unchanged.
                case 0x121:
                    // SOS报警事件
                    if (keyEvent == 1 && keyStatus == 0) {
                        // 发送SOS报警事件
                        action.szAction = "sys.sos";
                    }
                    break;
            }
        }
        super.ActionCallback(action, ctx);
    }
}
