/*
 * Maps BD311R key broadcasts by reading the key_code, key_event and key_status extras and
 * rewriting szAction in place. Going by the inline comments, key_event 0 is a short press and 1 a
 * long press, and most keys act only when key_status is 1. The recording state from mpu decides
 * between two keys that both produce sys.record: 0x87 only when not recording, and 0x8c only when
 * recording. Combinations that match no branch leave the action unchanged.
 */
package com.mivibex.framework;

import android.content.Context;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.BD311RPhl;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class BD311RActionCB extends DefaultActionCB{

    private final String TAG = getClass().getSimpleName();
    @Override
    public boolean isMatchDevice() {
        return BD311RPhl.isBD311R();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(final SystemAction action, final Context context) {
        PhlPostParams param = null;
        try {
            if (action.param != null) {
                param = (PhlPostParams) action.param;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (action.szAction.equals("sys.customized")) {
            // Missing extras default to 0; key code 0 matches no case, so the action passes
            // through.
            int keyCode = param.intent.getIntExtra("key_code",0);
            int keyEvent = param.intent.getIntExtra("key_event",0);
            int keyStatus = param.intent.getIntExtra("key_status", 0);
            // Every customized key event is logged with all three values, which helps when mapping
            // new codes.
            Log.d(TAG, "keycode:" + keyCode + " keyEvent:" + keyEvent + " keyStatus:" + keyStatus);
            switch (keyCode) {
                //拍照按键
                case 0x85:
                    // Only a short press with status 1 takes a snapshot; a long press is ignored.
                    if (keyStatus == 1) {
                        //短按
                        if(keyEvent == 0) {
                            action.szAction = "sys.snapshot";
                        }
                    }
                    break;
                // Short press marks the file; long press opens LED (7,1) through the param's
                // object.
                case 0x86:
                    if (keyStatus == 1) {
                        //短按
                        if (keyEvent == 0) {
                            action.szAction = "sys.mark.file";
                        } else if (keyEvent == 1) {
                            //长按
                            action.szAction = "sys.led.control";
                            ((PhlPostParams) action.param).object = new PhlLedParams(7, 1);
                        }
                    }
                    break;
                case 0x87:
                    if (keyStatus == 1) {
                        if (keyEvent == 0) {
                            // This branch requests sys.record only while no recording is running.
                            if (!mpu.getMpuShareDate().isRecord()) {
                                action.szAction = "sys.record";
                            }
                        }
                    }
                    break;
                case 0x88:
                    // Unlike the other keys, PTT acts on status 0 and 1 with event 1: status 0
                    // starts PTT and status 1 ends it. Event 0 changes nothing.
                    if (keyStatus == 0) {
                        if (keyEvent == 1) {
                            action.szAction = "sys.ptt.start";
                        }
                    } else if (keyStatus == 1) {
                        if (keyEvent == 1) {
                            action.szAction = "sys.ptt.end";
                        }
                    }
                    break;
                case 0x89:
                    if (keyStatus == 1) {
                        // Only the long press raises SOS.
                        if (keyEvent == 1) {
                            action.szAction = "sys.sos";
                        }
                    }
                    break;
                case 0x8a:
                    // Short press opens LED (5,1); long press lowers the volume.
                    if (keyStatus == 1) {
                        //短按
                        if (keyEvent == 0) {
                            action.szAction = "sys.led.control";
                            ((PhlPostParams) action.param).object = new PhlLedParams(5, 1);
                        } else if (keyEvent == 1) {
                            action.szAction = "sys.volume.down";
                        }
                    }
                    break;
                case 0x8b:
                    // Short press starts audio recording; long press raises the volume.
                    if (keyStatus == 1) {
                        //短按
                        if (keyEvent == 0) {
                            action.szAction = "sys.record.audio";
                        } else if (keyEvent == 1) {
                            action.szAction = "sys.volume.up";
                        }
                    }
                    break;
                case 0x8c:
                    if (keyStatus == 1) {
                        //短按
                        if (keyEvent == 0) {
                            // This branch requests sys.record only while a recording is running.
                            if (mpu.getMpuShareDate().isRecord()) {
                                action.szAction = "sys.record";
                            }
                        }
                    }
                    break;
            }
        }
        super.ActionCallback(action, context);
    }
}
