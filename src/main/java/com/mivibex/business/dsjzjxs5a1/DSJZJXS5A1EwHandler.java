/*
 * For the DSJ-ZJXS5A1 model, switches LEDs through PhlMgr.getChildPhl() as recording and audio
 * start and stop, then forwards each event to DefaultHandler. LED 3 is lit at power-on and while
 * idle. LED 1 marks recording and LED 2 marks audio, and each one is closed before the next LED
 * opens.
 */
package com.mivibex.business.dsjzjxs5a1;

import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class DSJZJXS5A1EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-ZJXS5A1");
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int key) {
        switch (actionEvent) {
            case POWER_ON:
                PhlMgr.getChildPhl().openLED(3, 1);
                break;
            case START_RECORD:
                // LED 3 is turned off first, so only the recording LED stays open.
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
                // Closing LED 2 before reopening LED 3 returns the device to the LED set at
                // POWER_ON.
                PhlMgr.getChildPhl().closeLED(2);
                PhlMgr.getChildPhl().openLED(3, 1);
                break;
        }
        // Each event reaches the superclass after the LED update, whether or not a case matched.
        super.handleActionEvent(actionEvent, key);
    }
}
