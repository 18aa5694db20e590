/*
 * Drives a device's LEDs from recording and audio action events, through the handle that
 * PhlMgr.getChildPhl() returns, then passes every event on to DefaultHandler. Starting a recording
 * or an audio capture turns LED 3 off and opens LED 1 or LED 2. Ending one closes that LED and
 * reopens LED 3.
 */
package com.mivibex.business.dsjsknh6a1;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.DSJSKNH6A1Phl;
import com.mivibex.framework.phl.PhlMgr;

public class DSJSKNH6A1EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        // The handler applies only when DSJSKNH6A1Phl.isH6() reports a match.
        return DSJSKNH6A1Phl.isH6();
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int key) {
        // Events without a case here change no LED but still reach the superclass call below.
        switch (actionEvent) {
            case POWER_ON:
                PhlMgr.getChildPhl().openLED(3, 1);
                break;
            case START_RECORD:
                // LED 3 is closed before LED 1 opens, so the LED opened at POWER_ON is not left
                // lit during recording.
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
                // This reopen goes through PhlMgr.getmPhl(), not the child handle that the other
                // branches use.
                PhlMgr.getmPhl().openLED(3, 1);
                break;
        }
        super.handleActionEvent(actionEvent, key);
    }
}
