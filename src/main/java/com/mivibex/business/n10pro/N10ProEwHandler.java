/*
 * Toggles LEDs on a device matched by exact model string, through the child Phl cast to its
 * model-specific class. Recording drives LED 1 and audio drives LED 3, each opened in mode 0 and
 * closed on the end event. No other LED is touched, and POWER_ON has no LED action here.
 */
package com.mivibex.business.n10pro;

import android.content.Context;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.N10ProPhl;
import com.mivibex.framework.phl.PhlMgr;

public class N10ProEwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        return android.os.Build.MODEL.equals("N10Pro");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent aEvent, int message) {
        // This cast runs before the switch, so if the child Phl is not an N10ProPhl, a
        // ClassCastException is thrown for every event and the base handler is never reached.
        N10ProPhl N10ProPhl = (N10ProPhl) PhlMgr.getChildPhl();
        switch (aEvent) {
            case START_RECORD:
                N10ProPhl.openLED(1, 0);
                break;

            case END_RECORD:
                N10ProPhl.closeLED(1);
                break;

            case START_AUDIO:
                N10ProPhl.openLED(3, 0);
                break;

            case END_AUDIO:
                N10ProPhl.closeLED(3);
                break;
        }
        super.handleActionEvent(aEvent, message);
    }
}
