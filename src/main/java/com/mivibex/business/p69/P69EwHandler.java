/*
 * Drives LEDs through PhlMgr's child Phl on a device matched by exact model string. POWER_ON and
 * each end event leave LED 3 open in mode 1. Each start event closes LED 3 before opening LED 1
 * (recording) or LED 2 (audio) in mode 2, so LED 3 is lit again only when the matching end event
 * closes the LED that was opened.
 */
package com.mivibex.business.p69;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class P69EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        return android.os.Build.MODEL.equals("P69");
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent aEvent, int message) {
        switch (aEvent) {
            case POWER_ON:
                // The child Phl is looked up again on each call rather than being held in a field.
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
        }
        super.handleActionEvent(aEvent, message);
    }
}
