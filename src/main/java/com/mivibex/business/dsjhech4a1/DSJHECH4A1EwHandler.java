/*
 * For the DSJ-HECH4A1 model, sends recording, audio and power-on events to openLED calls on the
 * child peripheral layer. Each event then passes to the default handler.
 */
package com.mivibex.business.dsjhech4a1;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class DSJHECH4A1EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        return android.os.Build.MODEL.equals("DSJ-HECH4A1");
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int iFlags) {
        switch (actionEvent) {
            case START_RECORD:
                // No event here calls closeLED; END_RECORD, END_AUDIO and POWER_ON all issue
                // openLED(3, 1), so leaving LED 1 or 2 lit or not is up to that call.
                PhlMgr.getChildPhl().openLED(1, 2);
                break;
            case END_RECORD:
                PhlMgr.getChildPhl().openLED(3, 1);
                break;
            case START_AUDIO:
                PhlMgr.getChildPhl().openLED(2, 2);
                break;
            case END_AUDIO:
                PhlMgr.getChildPhl().openLED(3, 1);
                break;
            case POWER_ON:
                PhlMgr.getChildPhl().openLED(3, 1);
                break;
        }

        super.handleActionEvent(actionEvent, iFlags);
    }
}
