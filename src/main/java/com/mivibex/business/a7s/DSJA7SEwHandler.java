/*
 * Ties recording to LED 1 and audio to LED 2, opening each with second argument 2, on devices
 * where DSJA7SPhl.isA16() holds or Build.MODEL is "R69". Every event then reaches DefaultHandler.
 */
package com.mivibex.business.a7s;

import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.DSJA7SPhl;
import com.mivibex.framework.phl.PhlMgr;

public class DSJA7SEwHandler extends DefaultHandler {

    @Override
    public boolean isMatchDevice() {
        // The DSJA7SPhl check runs first, and the model string is compared only when that check
        // returns false.
        return DSJA7SPhl.isA16()||Build.MODEL.equals("R69");
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int id) {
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
        super.handleActionEvent(actionEvent, id);
    }
}
