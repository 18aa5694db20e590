/*
 * Lights LEDs through PhlMgr's main Phl on a device matched by exact model string. Starting
 * recording or audio opens LED 1 or LED 2 in mode 2 without closing LED 3. No case closes any LED.
 */
package com.mivibex.business.pocd600;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class POCD600EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        return android.os.Build.MODEL.equals("PoC-D600");
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent aEvent, int message) {
        switch (aEvent) {
            case START_RECORD:
                PhlMgr.getmPhl().openLED(1, 2);
                break;

            case START_AUDIO:
                PhlMgr.getmPhl().openLED(2, 2);
                break;

            // POWER_ON and both end events fall through to one branch that only reopens LED 3, so
            // LED 1 or LED 2 keeps whatever state the start event left.
            case POWER_ON:
            case END_RECORD:
            case END_AUDIO:
                PhlMgr.getmPhl().openLED(3, 1);
                break;
        }
        super.handleActionEvent(aEvent, message);
    }
}
