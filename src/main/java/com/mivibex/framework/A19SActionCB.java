/*
 * On the A19S model, tells a short press of the customized video key from a long one. A "down"
 * intent records the time. On "up", the same SystemAction is rewritten to "sys.record" when the
 * key was held more than 2000 ms, and to "sys.snapshot" otherwise. Every action, rewritten or not,
 * is then passed to DefaultActionCB.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class A19SActionCB extends DefaultActionCB {
    private final String TAG = getClass().getSimpleName();

    /**
     * Starts at 0, so an "up" with no earlier "down" gives a huge difference and becomes
     * "sys.record".
     */
    private long snapshotDownTime;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("A19S");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        PhlPostParams params = null;
        if (action.param != null) {
            try {
                // A ClassCastException is caught here and leaves params null.
                params = (PhlPostParams) action.param;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "action：" + (params != null ? params.intent.getAction() : null));
        if (action.szAction.equals("sys.customized")) {
            if (params.intent.getAction().equals("android.intent.action.video.down")) {
                snapshotDownTime = System.currentTimeMillis();
            } else if (params.intent.getAction().equals("android.intent.action.video.up")) {
                // For example, a 2500 ms hold gives "sys.record", while 800 ms (or exactly 2000
                // ms) gives "sys.snapshot". The action is changed in place so that super sees the
                // new name.
                if (System.currentTimeMillis() - snapshotDownTime > 2000) {
                    action.szAction = "sys.record";
                } else {
                    action.szAction = "sys.snapshot";
                }

            }
        }
        super.ActionCallback(action, context);
    }
}
