/*
 * Mirrors record and audio state on two LEDs of the DCWW1A1 model. START_RECORD and START_AUDIO
 * open LED 1 and LED 2 with a second argument of 1, and the matching end events close them. Photo,
 * power-on and other events change no LED, and all events then go to DefaultHandler.
 */
package com.mivibex.business.dcww1a1;

import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class DCWW1A1EwHandler  extends DefaultHandler {
    public boolean isMatchDevice() {
        if(Build.MODEL.equals("DCWW1A1") ){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int status) {
        switch (actionEvent) {
            case START_RECORD: {
                PhlMgr.getmPhl().openLED(1, 1);
            }
            break;

            case END_RECORD: {
                PhlMgr.getmPhl().closeLED(1);
            } break;
            case START_AUDIO: {
                PhlMgr.getmPhl().openLED(2, 1);
            } break;
            case END_AUDIO: {
                PhlMgr.getmPhl().closeLED(2);
            } break;
        }

        super.handleActionEvent(actionEvent, status);
    }
}
