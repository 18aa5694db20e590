/*
 * For the HY001 model, drives LEDs through PhlMgr.getmPhl(): LED 3 at power-on and while idle, LED
 * 1 during recording and LED 2 during audio. Each end event closes its LED and reopens LED 3, then
 * DefaultHandler gets the event.
 */
package com.mivibex.business.hy001;

import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class HY001EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("HY001");
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int key) {
        switch (actionEvent) {
            case POWER_ON:
                PhlMgr.getmPhl().openLED(3, 1);
                break;
            case START_RECORD:
                // LED 3 is closed first so it is off while LED 1 is open.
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
                // Reopening with second argument 1 matches the POWER_ON call, so the device
                // returns to its power-on LED.
                PhlMgr.getmPhl().openLED(3, 1);
                break;
        }
        // This runs for all events, after any LED change.
        super.handleActionEvent(actionEvent, key);
    }
}
