/*
 * Turns numbered custom flashing on and off through the LedServiceManager singleton, 8 for
 * recording and 9 for audio, then forwards each event to DefaultHandler. init must run before
 * events arrive, because mLedManager is assigned only there. The context passed to
 * setCustomFlashing is the inherited field.
 */
package com.mivibex.business.ev880;

import android.content.Context;
import android.os.Build;

import com.meige.autosdk.led.LedServiceManager;
import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;

public class EV880EwHandler extends DefaultHandler {

    /**
     * Stays null until init runs.
     */
    private LedServiceManager mLedManager;
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("EV880");
    }

    @Override
    public void init(Context context) {
        // The manager is fetched before super.init, so it is set even if the superclass init calls
        // back into this handler.
        mLedManager = LedServiceManager.getInstance();
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int key) {
        switch (actionEvent) {
            case START_RECORD:
                // Each branch checks the model again, so on any other model the event only reaches
                // the superclass.
                if (Build.MODEL.equals("EV880")) {
                    // true starts flashing pattern 8, and the END_RECORD branch passes false for
                    // the same pattern to stop it.
                    mLedManager.setCustomFlashing(context, 8, true);
                }
                break;
            case END_RECORD:
                if (Build.MODEL.equals("EV880")) {
                    mLedManager.setCustomFlashing(context, 8, false);
                }
                break;
            case START_AUDIO:
                if (Build.MODEL.equals("EV880")) {
                    mLedManager.setCustomFlashing(context, 9, true);
                }
                break;
            case END_AUDIO:
                if (Build.MODEL.equals("EV880")) {
                    mLedManager.setCustomFlashing(context, 9, false);
                }
                break;
        }
        // POWER_ON has no case here, so it is handled only by the superclass.
        super.handleActionEvent(actionEvent, key);
    }
}
