/*
 * Mirrors recording and audio state onto LED 1 and LED 2 through PhlMgr's main Phl on the device
 * the YYZT12Phl check identifies. Each start opens its LED in mode 2 and each end closes it.
 * POWER_ON and LED 3 are not handled here.
 */
package com.mivibex.business.yyzt12;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.YYZT12Phl;

public class YYZT12EwHandler extends DefaultHandler {

    @Override
    public boolean isMatchDevice() {
        // Unlike most handlers, matching is delegated to YYZT12Phl rather than comparing the model
        // string here.
        return YYZT12Phl.isYYZT12();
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

            case END_RECORD:
                PhlMgr.getmPhl().closeLED(1);
                break;

            case END_AUDIO:
                PhlMgr.getmPhl().closeLED(2);
                break;
        }
        super.handleActionEvent(aEvent, message);
    }
}
