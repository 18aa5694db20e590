/*
 * Drives two LEDs on the C2408 model from record and audio events. Starting recording or audio
 * opens LED 1 or LED 2 with a second argument of 1, and ending it closes the same LED. Every
 * event, matched or not, is then passed to DefaultHandler.
 */
package com.mivibex.business.c2408;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class C2408EwHandler  extends DefaultHandler{
    public boolean isMatchDevice() {
        // Exact, case-sensitive match on Build.MODEL.
        if(Build.MODEL.equals("C2408")){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int status) {
        switch (actionEvent) {
            case START_RECORD: {
                PhlMgr.getmPhl().openLED(1, 1);
            }break;
            case END_RECORD: {
                PhlMgr.getmPhl().closeLED(1);
            }break;
            case START_AUDIO: {
                PhlMgr.getmPhl().openLED(2, 1);
            }break;
            case END_AUDIO: {
                PhlMgr.getmPhl().closeLED(2);
            }break;
        }

        super.handleActionEvent(actionEvent, status);
    }
}
