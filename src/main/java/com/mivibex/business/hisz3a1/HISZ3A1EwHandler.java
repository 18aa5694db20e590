/*
 * For the HISZ3A1 model, opens LED 1 while recording and LED 2 while audio runs, closing each one
 * when its activity ends, then hands every event to DefaultHandler. Power-on changes no LED here.
 */
package com.mivibex.business.hisz3a1;

import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class HISZ3A1EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        // An exact, case-sensitive match on Build.MODEL.
        return Build.MODEL.equals("HISZ3A1");
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int key) {
        // Only the four start and end events touch LEDs; POWER_ON and any other event go straight
        // to the superclass call.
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
        super.handleActionEvent(actionEvent, key);
    }
}
