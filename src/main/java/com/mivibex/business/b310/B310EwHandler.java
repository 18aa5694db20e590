/*
 * Switches LEDs 1 and 3 for the models "G4 Pro", "B310" and "B300". LED 3 comes on at POWER_ON and
 * after END_RECORD and goes off at START_RECORD, while LED 1 follows both recording and audio.
 * Each event then goes on to DefaultHandler.
 */
package com.mivibex.business.b310;

import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class B310EwHandler extends DefaultHandler {

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("G4 Pro")||Build.MODEL.equals("B310")||Build.MODEL.equals("B300");
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int id) {
        switch (actionEvent) {
            case START_AUDIO:
                // Audio turns LED 3 on as well, and END_AUDIO leaves it on, so a START_AUDIO
                // during a recording brings LED 3 back while LED 1 stays lit.
                PhlMgr.getmPhl().openLED(3, 1);
                PhlMgr.getmPhl().openLED(1,1);
                break;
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
            case POWER_ON:
                PhlMgr.getmPhl().openLED(3, 1);
                break;
        }
        super.handleActionEvent(actionEvent, id);
    }
}
