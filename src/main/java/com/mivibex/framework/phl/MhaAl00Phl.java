/*
 * Adapts DefaultPhl to the MHA-AL00 model. init stores the application object as an
 * MCUApplication, and forceConfig uses it to turn AGC on in the shared MCU data. All LED and IR
 * hooks defer unchanged to the parent.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.service.MCUApplication;

public class MhaAl00Phl extends DefaultPhl {
    private MCUApplication mcu;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("MHA-AL00");
    }

    @Override
    public void init(Context app) {
        super.init(app);
        mcu = (MCUApplication) app.getApplicationContext();
    }

    @Override
    public void forceConfig() {
        // Depends on init having set mcu; called before that, this throws NullPointerException.
        mcu.getMcuShareDate().setAgcEnable(true);
    }

    @Override
    public void openLED(int type, int action) {
        super.openLED(type, action);
    }

    @Override
    public void closeLED(int type) {
        super.closeLED(type);
    }

    @Override
    public void openIRCUT() {
        super.openIRCUT();
    }

    @Override
    public void closeIRCUT() {
        super.closeIRCUT();
    }

    @Override
    public void openAutoIR() {
        super.openAutoIR();
    }

    @Override
    public void closeAutoIR() {
        super.closeAutoIR();
    }

    @Override
    public void exitAppCloseLed() {
        super.exitAppCloseLed();
    }
}
