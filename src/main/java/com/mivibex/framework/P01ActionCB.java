/*
 * Reads the key_code and key_status int extras from customized intents. When the status is 1,
 * three codes are mapped to record, SOS and snapshot, and the action is replaced with a new
 * SystemAction that has no parameters.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class P01ActionCB extends DefaultActionCB {
    private final String TAG = getClass().getSimpleName();

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("P01");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        if(action.szAction.equals("sys.customized")){
            PhlPostParams param = (PhlPostParams) action.param;
            // Missing extras default to 0, which matches no case, so the action stays
            // sys.customized.
            int keycode = param.intent.getIntExtra("key_code", 0);
            int keystate = param.intent.getIntExtra("key_status", 0);
            Log.d(TAG, "key_code"+keycode);
            Log.d(TAG, "key_status"+keystate);
            switch (keycode){
                case 141: // 录像
                    // Any status other than 1 leaves the action unchanged.
                    if(keystate == 1)
                        action = new SystemAction("sys.record");
                    break;
                case 134: // SOS
                    if(keystate == 1)
                        action = new SystemAction("sys.sos");
                    break;
                case 142: // 拍照
                    if(keystate == 1)
                        action = new SystemAction("sys.snapshot");
                    break;
            }
        }
        // A replaced action is a new object; the caller's original SystemAction keeps its old
        // name.
        super.ActionCallback(action, context);
    }
}
