/*
 * Maps recording and audio events to LEDs on the device whose Build.MODEL is "V10": LED 1 follows
 * recording and LED 8 follows audio, and both are opened with second argument 1. Every event,
 * whether or not it is listed in the switch, is then passed to DefaultHandler.
 */
package com.mivibex.business.V10;

import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class V10EwHandler extends DefaultHandler{
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("V10");
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int id) {
        switch (actionEvent){
            case START_RECORD:
                PhlMgr.getmPhl().openLED(1,1);
                break;
            case END_RECORD:
                PhlMgr.getmPhl().closeLED(1);
                break;
            case START_AUDIO:
                PhlMgr.getmPhl().openLED(8,1);
                break;
            case END_AUDIO:
                PhlMgr.getmPhl().closeLED(8);
                break;
        }
        super.handleActionEvent(actionEvent, id);
    }
}
