/*
 * Event-warning handler chosen when the device model is K1. Recording events open LED 1 and audio
 * events open LED 2. Every event, handled or not, is then passed to DefaultHandler.
 */
package com.mivibex.business.K1;

import android.content.Context;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class K1EwHandler extends DefaultHandler {
    public boolean isMatchDevice() {
        // Exact, case-sensitive comparison with Build.MODEL.
        return (android.os.Build.MODEL.equals("K1"));
    }
    public void init(Context context){
        super.init(context);
    }

    public void handleActionEvent(EventWarningMgr.ActionEvent event,int status) {
        switch (event) {
            // Start and end events share one branch, so both open the LED.
            case START_RECORD:
            case END_RECORD:
                if(android.os.Build.MODEL.equals("K1")) {
                    PhlMgr.getmPhl().openLED(1,1);
                }
                break;
            case START_AUDIO:
            case END_AUDIO:
                if(android.os.Build.MODEL.equals("K1")) {
                    PhlMgr.getmPhl().openLED(2,1);
                }
                break;
        }
        // Runs after the switch for every event, so the superclass behavior always follows the LED
        // step. In EC520SEwHandler, by contrast, handled cases skip the superclass.
        super.handleActionEvent(event,status);
    }

}
