/*
 * Opens a different LED on PhlMgr.getmPhl() for each power, recording and audio event, then
 * forwards the event to DefaultHandler. Unlike the handlers that close and reopen LEDs, this one
 * only calls openLED. Switching from one state to another therefore relies on what openLED itself
 * does with the LED lit before.
 */
package com.mivibex.business.dsjyv9;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.DSJYV9Phl;
import com.mivibex.framework.phl.PhlMgr;

public class DSJYV9EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        // Matching is delegated to DSJYV9Phl.isYSW() rather than to a Build.MODEL comparison.
        return DSJYV9Phl.isYSW();
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int key) {
        switch (actionEvent) {
            case POWER_ON:
                PhlMgr.getmPhl().openLED(3, 1);
                break;
            case START_RECORD:
                PhlMgr.getmPhl().openLED(1, 2);
                break;
            case END_RECORD:
                // The end of a recording and the end of an audio capture both reopen LED 3 with
                // second argument 1, the same call as at power-on.
                PhlMgr.getmPhl().openLED(3, 1);
                break;
            case START_AUDIO:
                PhlMgr.getmPhl().openLED(2, 2);
                break;
            case END_AUDIO:
                PhlMgr.getmPhl().openLED(3, 1);
                break;
        }
        super.handleActionEvent(actionEvent, key);
    }
}
