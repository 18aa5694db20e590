/*
 * Switches LEDs on the "k39tv1_bsp_1g" model. LED 3 is lit at power-on and whenever recording or
 * audio ends, and is swapped for LED 1 or LED 2 while recording or audio runs. Every action except
 * a matched POWER_ON is then passed to DefaultHandler.
 */
package com.mivibex.business.klx;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class K39EwHandler extends DefaultHandler {

    @Override
    public boolean isMatchDevice() {
        return (Build.MODEL.equals("k39tv1_bsp_1g"));
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent action, int count) {
        switch (action) {
            case POWER_ON:
                if (Build.MODEL.equals("k39tv1_bsp_1g")) {
                    PhlMgr.getmPhl().openLED(3, 1);
                    // POWER_ON returns after lighting LED 3, so on this model it skips the
                    // superclass handling; the other LED cases break and still reach it.
                    return;
                }
                break;
            case START_RECORD:
                if (Build.MODEL.equals("k39tv1_bsp_1g")) {
                    PhlMgr.getmPhl().closeLED(3);
                    // Opens LED 1 with 1 as its second argument, where the other handlers here
                    // pass 2 when recording starts.
                    PhlMgr.getmPhl().openLED(1, 1);
                }
                break;
            case END_RECORD:
                if (Build.MODEL.equals("k39tv1_bsp_1g")) {
                    PhlMgr.getmPhl().closeLED(1);
                    PhlMgr.getmPhl().openLED(3, 1);
                }
                break;
            case START_AUDIO:
                if (Build.MODEL.equals("k39tv1_bsp_1g")) {
                    PhlMgr.getmPhl().closeLED(3);
                    PhlMgr.getmPhl().openLED(2, 1);
                }
                break;
            case END_AUDIO:
                if (Build.MODEL.equals("k39tv1_bsp_1g")) {
                    PhlMgr.getmPhl().closeLED(2);
                    PhlMgr.getmPhl().openLED(3, 1);
                }
                break;
            default:
                break;
        }

        super.handleActionEvent(action, count);
    }
}
