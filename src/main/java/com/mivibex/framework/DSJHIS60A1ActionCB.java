/*
 * Turns SOS key broadcasts into actions. A down stores the time. An up within 1000 ms opens an
 * LED, while a longer hold swaps the command for an SOS action. Every command then goes on to the
 * default callback.
 */
package com.mivibex.framework;

import android.content.Context;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.DSJHIS60A1Phl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class DSJHIS60A1ActionCB extends DefaultActionCB {
    /**
     * Time of the last SOS down broadcast. While it is still 0, an up counts as a long hold,
     * because the elapsed time then exceeds 1000 ms.
     */
    private long sosDownTime;

    @Override
    public boolean isMatchDevice() {
        return DSJHIS60A1Phl.isZ60();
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
            if (phlPostParams.intent.getAction().equals("android.intent.action.ACTION_SOS_DOWN")) {
                sosDownTime = System.currentTimeMillis();

            } else if (phlPostParams.intent.getAction().equals("android.intent.action.ACTION_SOS_UP")) {
                long downTime = System.currentTimeMillis() - sosDownTime;
                if (downTime < 1000) {// 1秒内松开：打开LED灯
                    PhlMgr.getmPhl().openLED(7, 1);
                } else { // 1秒后松开：发送SOS
                    cmd = new SystemAction("sys.sos");
                }
            }

        }

        super.ActionCallback(cmd, context);
    }
}
