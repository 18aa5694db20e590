/*
 * Toggles LEDs through PhlMgr's child Phl on a device matched by exact model string. LED 3 is
 * opened in mode 1 only at POWER_ON and is never closed here. LED 1 (recording) and LED 2 (audio)
 * open in mode 2 on start and close on end, each independently of the other.
 */
package com.mivibex.business.s86;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class S86EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        return android.os.Build.MODEL.equals("S86");
    }


    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent aEvent, int message) {
        switch (aEvent) {
            case POWER_ON:
                PhlMgr.getChildPhl().openLED(3, 1);
                break;

            case START_RECORD:
                PhlMgr.getChildPhl().openLED(1, 2);
                break;

            case END_RECORD:
                PhlMgr.getChildPhl().closeLED(1);
                break;

            case START_AUDIO:
                PhlMgr.getChildPhl().openLED(2, 2);
                break;

            case END_AUDIO:
                PhlMgr.getChildPhl().closeLED(2);
                break;
        }
        super.handleActionEvent(aEvent, message);
    }
}
