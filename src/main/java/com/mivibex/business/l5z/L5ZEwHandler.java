/*
 * Maps power, recording and audio actions to LED changes on the "L5Z" model through
 * PhlMgr.getmPhl(), then passes every action, including these, to DefaultHandler. LED 3 stays lit
 * except while recording (LED 1) or audio (LED 2) runs, and is reopened as soon as either ends.
 */
package com.mivibex.business.l5z;

import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class L5ZEwHandler extends DefaultHandler {

    @Override
    public boolean isMatchDevice() {
        return (Build.MODEL.equals("L5Z"));
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent action, int count) {
        switch (action) {
            case POWER_ON:
                // Unlike the K39 handler, POWER_ON here breaks instead of returning, so the
                // superclass also sees it.
                PhlMgr.getmPhl().openLED(3, 1);
                break;
            case START_RECORD:
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(1, 2);
                break;
            case END_RECORD:
                PhlMgr.getmPhl().closeLED(1);
                PhlMgr.getmPhl().openLED(3, 1);
                break;
            case START_AUDIO:
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(2, 2);
                break;
            case END_AUDIO:
                PhlMgr.getmPhl().closeLED(2);
                PhlMgr.getmPhl().openLED(3, 1);
                break;
            default:
                break;
        }

        super.handleActionEvent(action, count);
    }
}
