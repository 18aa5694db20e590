/*
 * Adapts DefaultPhl to the MT500 model. It keeps every LED and IR behaviour of the parent, forces
 * one IOtherFeature flag on, and supplies a unique code read from the device serial number through
 * a vendor system service. init must run first, because it stores the application object that
 * getUniqueCode queries.
 */
package com.mivibex.framework.phl;

import android.app.MeigCustomManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.service.MCUApplication;

public class MT500Phl extends DefaultPhl implements IOtherFeature {
    private MCUApplication mcu;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("MT500");
    }

    @Override
    public void init(Context app) {
        super.init(app);
        // The cast assumes the application object is an MCUApplication; any other Application type
        // throws ClassCastException here.
        mcu = (MCUApplication) app.getApplicationContext();
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        // Keys are compared by identity, so only this constant is forced to true; every other key
        // gets the parent's answer.
        if(key == IOtherFeature.KEY_NEED_CHECK_KEY_ID_COUNT){
            return (T) Boolean.valueOf(true);
        }
        return super.getOtherGlobalFeature(key, defaultValue);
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


    @Override
    public String getUniqueCode() {
        try {
            // Any exception in this block is caught below and turns into the empty-string result,
            // including the NullPointerException from a null mcu when init has not run.
            MeigCustomManager customManager = (MeigCustomManager) mcu.getSystemService("meig_custom");
            if (customManager != null) {
                String serNumber = customManager.readDeviceSN();
                // An empty serial or the literal "0000000" is not returned; the method falls
                // through to return "".
                if (!TextUtils.isEmpty(serNumber) && !serNumber.equals("0000000")) {
                    return serNumber;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
