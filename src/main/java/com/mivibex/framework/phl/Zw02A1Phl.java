/*
 * Profile for two models that reuses DefaultPhl except for one feature flag and the back-camera
 * video color. init must run first because it stores the application object that
 * backCameraVideoColor uses. The LED, infrared and exit overrides only delegate to the parent.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.service.MCUApplication;

public class Zw02A1Phl extends DefaultPhl implements IOtherFeature {

    private MCUApplication mcu;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("ZW02") || Build.MODEL.equals("DSJ-YDSZWA1");
    }

    @Override
    public void init(Context context) {
        // Runs the parent init first so its setup is kept, then casts the application object to
        // MCUApplication.
        super.init(context);
        mcu = (MCUApplication) context.getApplicationContext();
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        // This key answers TRUE; all other keys go to DefaultPhl, not straight to the interface
        // default.
        if (key == IOtherFeature.KEY_SUPPORT_ZFY_INFO_CMD) {
            return (T) (Object) Boolean.TRUE;
        }
        return super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public void backCameraVideoColor() {
        // Sets the brightness scale to 2 on the shared camera color settings; mcu is null until
        // init runs.
        mcu.getMPUApplication().getPhoneCameraColor().iScaleBrightness = 2;
    }

    @Override
    public void openLED(int ledName, int ledMode) {
        super.openLED(ledName, ledMode);
    }

    @Override
    public void closeLED(int ledName) {
        super.closeLED(ledName);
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
