/*
 * Maps BT280W key broadcasts, where the intent action tells press from release. On press, the
 * "down" extra picks a replacement SystemAction for snapshot, record, audio, SOS, PTT start or
 * mark file. On release, only an "up" value of 0x120 matters, and it yields sys.ptt.end to pair
 * with the PTT start. Unmatched codes forward the original action.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.service.MCUApplication;

public class BT280WActionCB extends DefaultActionCB{

    private String KEY_DOWN = "tangwei.intent.action.key_down";
    private String KEY_UP = "tangwei.intent.action.key_up";
    private String TAG = "TW8HActionCB";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("BT280W");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action,final Context context) {
        // The inherited mcu is set again from the application context on every call.
        mcu = (MCUApplication) context.getApplicationContext();
        PhlPostParams param = null;
        if (action.param != null) {
            try {
                param = (PhlPostParams) action.param;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (action.szAction.equals("sys.customized")) {
            String dataKey = param.intent.getAction();
            if(dataKey.equals(KEY_DOWN)){
                // Defaults to -1 when the extra is absent, which matches no case.
                int down = param.intent.getIntExtra("down",-1);
                switch (down){
                    //拍照键
                    case 0x11D:
                        action = new SystemAction("sys.snapshot");
                        break;
                    //录像键
                    case 0x11C:
                        action = new SystemAction("sys.record");
                        break;
                    //录音键
                    case 0x11E :
                        action = new SystemAction("sys.record.audio");
                        break;
                    //sos键
                    case 0x11F :
                        // SOS is the only replacement built with an extra argument, 0.
                        action = new SystemAction("sys.sos", 0);
                        break;
                    //ptt录音键
                    case 0x120 :
                        // This PTT start pairs with the sys.ptt.end produced when the same code
                        // arrives in the "up" extra.
                        action = new SystemAction("sys.ptt.start");
                        break;
                    //重要标记键
                    case 0x121 :
                        action = new SystemAction("sys.mark.file");
                        break;

                }
            }else if(param.intent.getIntExtra("up",-1) == 0x120) {
                //ptt录音键
                action = new SystemAction("sys.ptt.end");
            }
        }

        // action is either a replacement built here or the untouched original.
        super.ActionCallback(action, context);
    }
}
