/*
 * Remaps X309 custom key broadcasts into framework actions, then hands the action to
 * DefaultActionCB. The SOS, AUDIO and VIDEO keys each have one flag. A long_press sets that flag
 * and the matching up clears it, so the flag tells whether a long_press came before the up. Only
 * szAction is rewritten; param passes through as it is.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;

import java.util.concurrent.atomic.AtomicBoolean;

public class X309ActionCB extends DefaultActionCB {

    /**
     * getAndSet returns the old value, so while the key is held only the first long_press is
     * mapped and later repeats stay sys.customized.
     */
    private final AtomicBoolean sosFlag = new AtomicBoolean(false);
    private final AtomicBoolean audioFlag = new AtomicBoolean(false);
    private final AtomicBoolean videoFlag = new AtomicBoolean(false);

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("X309");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        // Stays null when param is null, is not a PhlPostParams or has no intent, because the
        // catch swallows that exception; the action then reaches super unchanged.
        String intentAction = null;
        try {
            intentAction = ((PhlPostParams) action.param).intent.getAction();
        } catch (Exception ignored) {
        }
        if (action.szAction.equals("sys.customized") && intentAction != null) {
            switch (intentAction) {
                case "android.intent.action.SOS.long_press":
                    if (!sosFlag.getAndSet(true)) {
                        action.szAction = "sys.mark.file";
                    }
                    break;
                case "android.intent.action.SOS.up":
                    // Example: an up with no long_press before it finds the flag false and becomes
                    // sys.sos. An up after a long_press finds it true, clears it and stays
                    // sys.customized.
                    if (!sosFlag.getAndSet(false)) {
                        action.szAction = "sys.sos";
                    }
                    break;
                case "android.intent.action.AUDIO.long_press":
                    if (!audioFlag.getAndSet(true)) {
                        action.szAction = "sys.record.audio";
                    }
                    break;
                case "android.intent.action.AUDIO.up":
                    if (!audioFlag.getAndSet(false)) {
                        action.szAction = "sys.record.audio";
                    }
                    break;
                case "android.intent.action.VIDEO.long_press":
                    if (!videoFlag.getAndSet(true)) {
                        action.szAction = "sys.record";
                    }
                    break;
                case "android.intent.action.VIDEO.up":
                    if (!videoFlag.getAndSet(false)) {
                        action.szAction = "sys.snapshot";
                    }
                    break;
            }
            Log.d("X309TAG", "broad action: " + intentAction);
        }
        super.ActionCallback(action, context);
    }
}
