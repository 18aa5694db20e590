/*
 * Sets LEDs and the photo flash for hardware that DSJSHAV7A1Phl.isDSJSHAV7A1() recognizes.
 * Recording and audio events swap LED 3 with LED 1 or 2 through PhlMgr.getmPhl(), while
 * START_PHOTO goes through PhlMgr.getChildPhl(). Each event then reaches the default handler.
 */
package com.mivibex.business.dsjshav7a1;

import android.content.Context;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.DSJSHAV7A1Phl;
import com.mivibex.framework.phl.PhlMgr;

public class DSJSHAV7A1EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        return DSJSHAV7A1Phl.isDSJSHAV7A1();
    }

    @Override
    //重载init函数，可在加载插件的时候让子类对一些需要的内容进行额外处理
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int iFlags) {
        switch (actionEvent) {
            case START_RECORD:
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(1, 2);
                break;
            case END_RECORD:
                PhlMgr.getmPhl().closeLED(1);
                PhlMgr.getmPhl().openLED(3, 1);
                break;
            case POWER_ON:
                PhlMgr.getmPhl().openLED(3, 1);
                break;
            case START_AUDIO:
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(2, 2);
                break;
            case END_AUDIO:
                PhlMgr.getmPhl().closeLED(2);
                PhlMgr.getmPhl().openLED(3, 1);
                break;
            // Requires PhlMgr.getChildPhl() to return a DSJSHAV7A1Phl; any other type makes the
            // cast throw ClassCastException before the default handler runs.
            case START_PHOTO:
                ((DSJSHAV7A1Phl) PhlMgr.getChildPhl()).takePhotoRedFlash();
                break;
            // Other events change nothing here but still reach the super call below.
            default:
                break;
        }

        super.handleActionEvent(actionEvent, iFlags);
    }
}
