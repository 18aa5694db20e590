/*
 * Adapts IPhl to devices whose Build.MODEL is "F2" or "F2S", and adjusts camera rendering. init
 * sets inherited flags and fills mBcstEvents with five pairs of a SystemAction and a broadcast
 * action, while all LED and IR hooks are empty on these models.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class F2Phl extends IPhl implements ICameraFeature {

    private static final String F2_ACTION_PHOTO = "com.hebs.action.ACTION_SHUTTER_NOW";
    private static final String F2_ACTION_RECORD = "com.hebs.action.ACTION_START_VIDEO_RECORD";
    private static final String F2_ACTION_STOP_RECORD = "com.hebs.action.ACTION_STOP_VIDEO_RECORD";
    private static final String F2_ACTION_SOS = "com.hebs.action.ACTION_SOS";
    private static final String F2_ACTION_START_PTT = "com.hebs.action.ACTION_START_PTT";
    private static final String F2_ACTION_STOP_PTT = "com.hebs.action.ACTION_STOP_PTT";

    private static final String F2_ACTION_KEY_P1 = "com.hebs.action.ACTION_KEY_P1";
    private static final String F2_ACTION_KEY_P2 = "com.hebs.action.ACTION_KEY_P2";

    public F2Phl() {

    }

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("F2") || Build.MODEL.equals("F2S");
    }

    @Override
    public void init(Context context) {
        // These flags are inherited from IPhl and set to fixed values for this model.
        pttHdxEnable = true;
        floatingFunction = false;
        startActivity = 1;
        bPhoneCameraDegreeFix = true;

        // Only the start-record broadcast is paired with sys.record; as in F1Phl, a fresh list
        // replaces any earlier one.
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), F2_ACTION_PHOTO));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), F2_ACTION_RECORD));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), F2_ACTION_SOS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), F2_ACTION_START_PTT));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), F2_ACTION_STOP_PTT));
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraId) {
        // Camera id 1 renders unrotated; every other id, such as 0, gets the ICameraFeature
        // default.
        if(cameraId == 1){
            return 0;
        }

        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraId);
    }

    /**
     * These LED, IR and exit overrides do nothing on this model.
     */
    @Override
    public void openLED(int light, int status) {

    }

    @Override
    public void closeLED(int light) {

    }

    @Override
    public void openIRCUT() {

    }

    @Override
    public void closeIRCUT() {

    }

    @Override
    public void closeAutoIR() {

    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void exitAppCloseLed() {

    }
}
