/*
 * Sets LEDs for hardware that DSJHIS60A1Phl.isZ60() recognizes, not for a fixed model string.
 * Start events open LED 1 or 2, the matching end events close it, and every event then passes to
 * the default handler.
 */
package com.mivibex.business.dsjhis60a1;

import android.content.Context;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.DSJHIS60A1Phl;
import com.mivibex.framework.phl.PhlMgr;

public class DSJHIS60A1EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        return DSJHIS60A1Phl.isZ60();
    }

    @Override
    public void init(Context context) {
        // Only calls the base init, so setup matches the inherited behaviour.
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int iFlags) {
        // POWER_ON and all other unlisted events set no LED here and are left to the default
        // handler.
        switch (actionEvent) {
            case START_RECORD:
                PhlMgr.getmPhl().openLED(1, 2);
                break;
            case END_RECORD:
                PhlMgr.getmPhl().closeLED(1);
                break;
            case START_AUDIO:
                PhlMgr.getmPhl().openLED(2, 2);
                break;
            case END_AUDIO:
                PhlMgr.getmPhl().closeLED(2);
                break;
        }
        super.handleActionEvent(actionEvent, iFlags);
    }
}
