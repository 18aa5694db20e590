/*
 * Applies the same LED sequence as the L5Z handler on the "L610" model, but sends every call to
 * PhlMgr.getChildPhl() instead of getmPhl(). LED 3 is lit at power-on and after recording or audio
 * ends, and is closed while LED 1 or LED 2 shows active recording or audio. Every action then
 * reaches DefaultHandler.
 */
package com.mivibex.business.l610;

import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class L610EwHandler extends DefaultHandler {

    @Override
    public boolean isMatchDevice() {
        return (Build.MODEL.equals("L610"));
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent action, int count) {
        switch (action) {
            case POWER_ON:
                PhlMgr.getChildPhl().openLED(3, 1);
                break;
            case START_RECORD:
                PhlMgr.getChildPhl().closeLED(3);
                PhlMgr.getChildPhl().openLED(1, 2);
                break;
            case END_RECORD:
                PhlMgr.getChildPhl().closeLED(1);
                PhlMgr.getChildPhl().openLED(3, 1);
                break;
            case START_AUDIO:
                PhlMgr.getChildPhl().closeLED(3);
                PhlMgr.getChildPhl().openLED(2, 2);
                break;
            case END_AUDIO:
                PhlMgr.getChildPhl().closeLED(2);
                PhlMgr.getChildPhl().openLED(3, 1);
                break;
            default:
                break;
        }

        // Always reached, since no case returns early.
        super.handleActionEvent(action, count);
    }
}
