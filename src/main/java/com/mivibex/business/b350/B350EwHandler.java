/*
 * Switches LEDs 1 and 3 on devices where B350Phl.isB350() holds, then passes every event to
 * DefaultHandler. LED 1 follows both recording and audio. LED 3 is switched off when recording
 * starts and back on at END_RECORD, and nothing here lights it at power-on.
 */
package com.mivibex.business.b350;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.B350Phl;
import com.mivibex.framework.phl.PhlMgr;

public class B350EwHandler extends DefaultHandler {

    @Override
    public boolean isMatchDevice() {
        return B350Phl.isB350();
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int id) {
        switch (actionEvent) {
            case START_AUDIO:
                PhlMgr.getmPhl().openLED(3, 1);
                PhlMgr.getmPhl().openLED(1,1);
                break;
            // Only LED 1 is closed, so the LED 3 that START_AUDIO lit stays on after audio ends.
            case END_AUDIO:
                PhlMgr.getmPhl().closeLED(1);
                break;
            case START_RECORD:
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(1,1);

                break;
            case END_RECORD:
                PhlMgr.getmPhl().closeLED(1);

                PhlMgr.getmPhl().openLED(3, 1);
                break;
        }
        super.handleActionEvent(actionEvent, id);
    }
}
