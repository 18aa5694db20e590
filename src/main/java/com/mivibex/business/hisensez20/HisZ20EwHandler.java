/*
 * For devices that HISWZ20Phl.isWZ20() matches, opens LED 1 or LED 2 on PhlMgr.getmPhl() while
 * recording or audio runs and closes it at the end. At power-on it plays a sound instead of
 * lighting an LED. Every event is then forwarded to DefaultHandler.
 */
package com.mivibex.business.hisensez20;

import android.content.Context;

import com.mivibex.conf.PlayConfBell;
import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.HISWZ20Phl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.mcu.R;

public class HisZ20EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        return HISWZ20Phl.isWZ20();
    }

    @Override
    public void init(Context context) {
        // Only delegates, so the inherited context used by playBell below is whatever the
        // superclass init sets.
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int key) {
        switch (actionEvent) {
            case START_RECORD:
                // The second argument here is 1, where other handlers pass 2 for the recording
                // LED.
                PhlMgr.getmPhl().openLED(1, 1);
                break;
            case END_RECORD:
                PhlMgr.getmPhl().closeLED(1);
                break;
            case START_AUDIO:
                PhlMgr.getmPhl().openLED(2, 1);
                break;
            case END_AUDIO:
                PhlMgr.getmPhl().closeLED(2);
                break;
            case POWER_ON:
                // Plays the raw resource start_law_enforcement using the inherited context.
                PlayConfBell.playBell(context, R.raw.start_law_enforcement);
                break;
        }
        // The superclass sees every event after the local handling.
        super.handleActionEvent(actionEvent, key);
    }
}
