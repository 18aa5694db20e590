/*
 * Drives two LEDs on the model that C310Phl.isC310 detects. Record and audio start events open LED
 * 1 or LED 2 with a second argument of 2, and their end events close the same LED. The default
 * handling then runs for every event.
 */
package com.mivibex.business.c310;

import android.content.Context;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.C310Phl;
import com.mivibex.framework.phl.PhlMgr;

public class C310EwHandler  extends DefaultHandler{
    public boolean isMatchDevice() {
        return C310Phl.isC310();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int status) {
        switch (actionEvent) {
            case START_RECORD: {
                PhlMgr.getmPhl().openLED(1, 2);
            }break;
            case END_RECORD: {
                // Closing takes only the LED index, so only the index has to match between the
                // start and end cases.
                PhlMgr.getmPhl().closeLED(1);
            }break;
            case START_AUDIO: {
                PhlMgr.getmPhl().openLED(2, 2);
            }break;
            case END_AUDIO: {
                PhlMgr.getmPhl().closeLED(2);
            }break;
        }

        super.handleActionEvent(actionEvent, status);
    }

}
