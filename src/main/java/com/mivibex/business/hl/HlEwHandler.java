/*
 * For the BVMZ_002 model, lights LED 3 at power-on and swaps it for LED 1 or LED 2 while recording
 * or audio runs. Control returns early on POWER_ON, so that event never reaches DefaultHandler.
 * Every other event is forwarded after the LED calls.
 */
package com.mivibex.business.hl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class HlEwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("BVMZ_002");
    }

    @Override
    public void init(Context context) {
        // Adds nothing beyond the superclass init.
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int key) {
        switch (actionEvent) {
            case POWER_ON:
                // Each case checks the model again, so on another model no LED changes.
                if (Build.MODEL.equals("BVMZ_002")) {
                    PhlMgr.getmPhl().openLED(3, 1);
                    // Returning here skips super.handleActionEvent, so DefaultHandler never sees
                    // POWER_ON on this model, though it still does on any other.
                    return;
                }
                break;
            case START_RECORD:
                if (Build.MODEL.equals("BVMZ_002")) {
                    PhlMgr.getmPhl().closeLED(3);
                    PhlMgr.getmPhl().openLED(1, 2);
                }
                break;
            case START_AUDIO:
                if (Build.MODEL.equals("BVMZ_002")) {
                    PhlMgr.getmPhl().closeLED(3);
                    PhlMgr.getmPhl().openLED(2, 2);
                }
                break;
            case END_RECORD:
            // END_RECORD and END_AUDIO share this branch, and neither closes LED 1 or LED 2; both
            // only close LED 3 and open it again with second argument 1.
            case END_AUDIO:
                if (Build.MODEL.equals("BVMZ_002")) {
                    PhlMgr.getmPhl().closeLED(3);
                    PhlMgr.getmPhl().openLED(3, 1);
                }
                break;
        }
        // Reached for every event except POWER_ON on BVMZ_002.
        super.handleActionEvent(actionEvent, key);
    }
}
