/*
 * Maps action events to openLED and closeLED calls on PhlMgr.getmPhl() for two device models, then
 * defers to DefaultHandler. LED 3 is opened at power-on and swapped out while a recording (LED 1)
 * or an audio capture (LED 2) runs. It is restored with second argument 1 when either one ends.
 */
package com.mivibex.business.dsjt9pro;

import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class DSJT9PROEwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        // Build.MODEL must equal one of the two strings exactly; equals is case-sensitive.
        return Build.MODEL.equals("DSJ-T9PRO") || Build.MODEL.equals("B302");
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int key) {
        switch (actionEvent) {
            case POWER_ON:
                PhlMgr.getmPhl().openLED(3, 1);
                break;
            case START_RECORD:
                // Closing LED 3 first keeps the power-on LED off while LED 1 is open.
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(1, 2);
                break;
            case START_AUDIO:
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(2, 2);
                break;
            case END_RECORD:
                PhlMgr.getmPhl().closeLED(1);
                PhlMgr.getmPhl().openLED(3, 1);
                break;
            case END_AUDIO:
                PhlMgr.getmPhl().closeLED(2);
                PhlMgr.getmPhl().openLED(3, 1);
                break;
        }
        // The superclass handling runs after the LED change for every event, including unmatched
        // ones.
        super.handleActionEvent(actionEvent, key);
    }
}
