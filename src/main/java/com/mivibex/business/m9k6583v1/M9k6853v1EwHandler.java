/*
 * Switches indicator LEDs through PhlMgr's main Phl on a device matched by its exact model string.
 * Each start event closes LED 3 and opens its own LED (1 for recording, 2 for audio) in mode 2.
 * The matching end event closes that LED and reopens LED 3 in mode 1, and POWER_ON only opens LED
 * 3.
 */
package com.mivibex.business.m9k6583v1;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class M9k6853v1EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        return android.os.Build.MODEL.equals("full_k6853v1_64_6360");
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent aEvent, int message) {
        switch (aEvent) {
            case START_AUDIO:
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(2, 2);
                break;
            case END_AUDIO:
                PhlMgr.getmPhl().closeLED(2);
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
            case POWER_ON:
                PhlMgr.getmPhl().openLED(3, 1);
                break;
        }
        // Reached for every event, handled by the switch or not, so the base class still runs
        // after any LED change.
        super.handleActionEvent(aEvent, message);
    }
}
