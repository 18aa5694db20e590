/*
 * Maps the key code, event and status extras of a customized broadcast onto framework actions by
 * renaming the command in place. For two keys it also attaches LED parameters to the same param
 * object. Keys 135 and 140 both map to the record action but are gated on opposite recording
 * states read from mpu's shared data, so each key acts in only one state. Unknown codes and
 * unmatched event/status pairs leave the command as it was before it goes to the default callback.
 */
package com.mivibex.framework;

import android.content.Context;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.DSJSHAV7A1Phl;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class DSJSHAV7A1ActionCB extends DefaultActionCB {
    private final String TAG = getClass().getSimpleName();

    @Override
    public boolean isMatchDevice() {
        return DSJSHAV7A1Phl.isDSJSHAV7A1();
    }

    @Override
    public void init(Context db) {
        super.init(db);
    }

    @Override
    public void ActionCallback(SystemAction cmd, Context context) {
        PhlPostParams phlPostParams = null;
        try {
            phlPostParams = cmd.param != null ? (PhlPostParams) cmd.param : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cmd.szAction.equals("sys.customized")) {
            // Missing extras read as 0, which is a value some branches test for. For example, an
            // intent with only key_code 138 and key_status 1 is treated as event 0 and becomes LED
            // control.
            int keyCode = phlPostParams.intent.getIntExtra("key_code", 0);
            int keyEvent = phlPostParams.intent.getIntExtra("key_event", 0);
            int keyStatus = phlPostParams.intent.getIntExtra("key_status", 0);
            Log.d(TAG, "keycode:" + keyCode + " keyEvent:" + keyEvent + " keyStatus:" + keyStatus);

            switch (keyCode) {
                case 137:                      // SOS
                    if(keyStatus == 1 && keyEvent == 1){
                        cmd.szAction = "sys.sos";
                    }
                    break;
                case 136:                      // PTT
                    // Status 0 with event 1 starts talk, and status 1 with event 1 ends it. Any
                    // other pair leaves the command unchanged.
                    if(keyStatus == 0 && keyEvent == 1){
                        cmd.szAction = "sys.ptt.start";
                    }else if(keyStatus == 1 && keyEvent == 1){
                        cmd.szAction = "sys.ptt.end";
                    }
                    break;
                case 138:                      // 音量-
                    if(keyStatus == 1 && keyEvent == 0){
                        // The LED parameters are written into the same PhlPostParams the command
                        // already carries, so the default callback sees both the new action name
                        // and the LED object.
                        cmd.szAction = "sys.led.control";
                        ((PhlPostParams) cmd.param).object = new PhlLedParams(5, 1);
                    }else if(keyStatus == 1 && keyEvent == 1){
                        cmd.szAction = "sys.volume.down";
                    }
                    break;

                case 139:                      // 音量+
                    if(keyStatus == 1 && keyEvent == 0){      // 录音
                        cmd.szAction = "sys.record.audio";
                    }else if(keyStatus == 1 && keyEvent == 1){
                        cmd.szAction = "sys.volume.up";
                    }
                    break;
                case 135:
                    if(keyStatus == 1 && keyEvent == 0 && ! mpu.getMpuShareDate().isRecord()){ // 按下 && 没有录像状态
                        cmd.szAction = "sys.record";
                    }
                    break;

                case 140:
                    if(keyStatus == 1 && keyEvent == 0 && mpu.getMpuShareDate().isRecord()){ // 按下 && 录像状态中
                        cmd.szAction = "sys.record";
                    }
                    break;

                case 134:
                    if(keyStatus == 1 && keyEvent == 0){
                        cmd.szAction = "sys.mark.file";
                    }else if(keyStatus == 1 && keyEvent == 1){
                        cmd.szAction = "sys.led.control";
                        ((PhlPostParams) cmd.param).object = new PhlLedParams(7, 1);
                    }
                    break;

                case 133:                      // 拍摄键
                    if( keyStatus == 1 && keyEvent == 0 ){
                        cmd.szAction = "sys.snapshot";
                    }
                    break;
            }
        }

        super.ActionCallback(cmd, context);
    }
}
