/*
 * Sets LEDs on the C6Pro model through the child Phl rather than the main one. Power-on and the
 * end of recording or audio open LED 3, while starting recording or audio opens LED 1 or LED 2. No
 * case closes an LED, and every event still reaches DefaultHandler.
 */
package com.mivibex.business.c6pro;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.C6ProPhl;
import com.mivibex.framework.phl.PhlMgr;

public class C6ProEwHandler extends DefaultHandler {

    @Override
    public boolean isMatchDevice() {
        return C6ProPhl.isC6Pro();
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int status) {
        switch (actionEvent) {
            case POWER_ON:
            case END_RECORD:
            case END_AUDIO: {
                PhlMgr.getChildPhl().openLED(3, 1);
            }break;
            case START_RECORD: {
                PhlMgr.getChildPhl().openLED(1, 2);
            }break;
            case START_AUDIO: {
                PhlMgr.getChildPhl().openLED(2, 2);
            }break;
        }

        super.handleActionEvent(actionEvent, status);
    }

}
