/*
 * Keeps the LED state of the C350 model in step with media events through DeviceManager and the
 * current Phl. init applies the colour from C350Phl.getLedColorRgb after the default setup. A
 * photo event opens LED 1, while record and audio start and end events reapply that colour. All
 * events then reach DefaultHandler.
 */
package com.mivibex.business.c350;

import android.content.Context;

import com.lovdream.devicemanager.DeviceManager;
import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.C350Phl;
import com.mivibex.framework.phl.PhlMgr;

public class C350EwHandler extends DefaultHandler {

    @Override
    public boolean isMatchDevice() {
        return C350Phl.isC350();
    }

    @Override
    public void init(Context context) {
        super.init(context);
        DeviceManager.getInstance().setLedColor(C350Phl.getLedColorRgb(context), false);
    }
    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int status) {
        switch (actionEvent) {
            case START_PHOTO:
            {
                if(C350Phl.isC350()){
                    PhlMgr.getmPhl().openLED(1, 2);
                }
            }break;
            case END_RECORD:
            case START_AUDIO:
            case END_AUDIO:
            // These four events share one body, which calls getLedColorRgb with the context again
            // on each event instead of reusing the colour set in init.
            case START_RECORD:
            {
                if (C350Phl.isC350()) {
                    DeviceManager.getInstance().setLedColor(C350Phl.getLedColorRgb(context), false);
                }
            }break;
        }

        super.handleActionEvent(actionEvent, status);
    }

}
