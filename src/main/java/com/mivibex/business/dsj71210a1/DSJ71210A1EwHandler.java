/*
 * Maps events to LEDs on the model detected by DSJ71210A1Phl. Record and audio starts open LED 1
 * and LED 2 with a second argument of 0, and their ends close them. Power-on opens LED 3 with 1.
 * After the switch, every event goes on to DefaultHandler.
 */
package com.mivibex.business.dsj71210a1;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.DSJ71210A1Phl;
import com.mivibex.framework.phl.PhlMgr;

public class DSJ71210A1EwHandler  extends DefaultHandler {
    public boolean isMatchDevice() {
        return DSJ71210A1Phl.isDSJ71210A1();
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int status) {
        switch (actionEvent){
            case START_RECORD:{
                PhlMgr.getmPhl().openLED(1, 0);
            }break;
            case END_RECORD:{
                PhlMgr.getmPhl().closeLED(1);
            }break;
            case START_AUDIO:{
                PhlMgr.getmPhl().openLED(2, 0);
            }break;
            case END_AUDIO:{
                PhlMgr.getmPhl().closeLED(2);
            }break;
            case POWER_ON:{
                PhlMgr.getmPhl().openLED(3, 1);
            }break;
        }

        super.handleActionEvent(actionEvent, status);
    }

}
