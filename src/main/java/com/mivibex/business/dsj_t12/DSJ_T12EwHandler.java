/*
 * Drives LEDs 1 and 3 on the DSJ-T12 model from media and power-on events, with no battery check
 * before the switch. Power-on and the end of recording open LED 3. Starting audio opens LED 3 and
 * LED 1, while starting recording closes LED 3 and opens LED 1. Every event then reaches
 * DefaultHandler.
 */
package com.mivibex.business.dsj_t12;

import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class DSJ_T12EwHandler  extends DefaultHandler {
    public boolean isMatchDevice() {
        if(Build.MODEL.equals("DSJ-T12") ){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int status) {
        switch (actionEvent) {
        	case START_AUDIO:
        	{
        		PhlMgr.getmPhl().openLED(3, 1);
        		PhlMgr.getmPhl().openLED(1, 1);
        	}break;
        	case END_AUDIO:
        	{
        		// Only LED 1 is closed, so LED 3 stays in whatever state START_AUDIO left it.
        		PhlMgr.getmPhl().closeLED(1);
        	}break;
            case START_RECORD:
            {
        		PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(1, 1);
            }break;
            case END_RECORD:
            {
                PhlMgr.getmPhl().closeLED(1);
                PhlMgr.getmPhl().openLED(3, 1);
            }break;
            case POWER_ON: {
                PhlMgr.getmPhl().openLED(3, 1);
            }
            break;
        }

        super.handleActionEvent(actionEvent, status);
    }
}
