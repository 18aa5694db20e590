/*
 * Adapts the shared IPhl hardware layer to devices whose Build.MODEL is exactly "F1", and answers
 * their other, UI and camera feature queries. init fills mBcstEvents with four pairs of a
 * SystemAction and a broadcast action, then lights the green LED through openLED. The LED methods
 * switch the red, green and blue channels through PolicyManager, while the IR and exit hooks do
 * nothing.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

import mcs8.mdm.PolicyManager;

public class F1Phl extends IPhl implements IOtherFeature, IUIFeature, ICameraFeature {

    private static final String PTT_DOWN = "android.intent.action.DOWN_PTT_KEY";
    private static final String PTT_UP = "android.intent.action.UP_PTT_KEY";
    private static final String RECORD_LONG = "android.intent.action.LONG_PRESS_VIDEO_KEY";
    private static final String RECORD_PRESS = "android.intent.action.PRESS_VIDEO_KEY";
    private static final String FN_LONG = "android.intent.action.LONG_PRESS_FN_KEY";

    public F1Phl() {

    }

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("F1");
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        // The key is matched by reference, so only the KEY_IS_NAME_BADGE_DEVICE constant itself
        // yields true; any other key gets the interface default with the caller's defaultValue.
        if (key == KEY_IS_NAME_BADGE_DEVICE) {
            return (T) (Boolean) true;
        }

        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public void init(Context context) {
        // A fresh list replaces any earlier one, so calling init twice does not duplicate the
        // events.
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), RECORD_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), RECORD_LONG));
        // Light code 3 turns green on and red and blue off, so the device starts out showing
        // green.
        openLED(3, 1);
    }

    @Override
    public void openLED(int light, int status) {
        // Each handled code sets all three channels, so no color from an earlier call stays lit;
        // codes other than 1, 2, 3 and 8 change nothing.
        switch (light) {
            // red
            case 1: {
                PolicyManager.redLightEnable(true);
                PolicyManager.greenLightEnable(false);
                PolicyManager.blueLightEnable(false);
                break;
            }
            // red + green
            case 2: {
                PolicyManager.redLightEnable(true);
                PolicyManager.greenLightEnable(true);
                PolicyManager.blueLightEnable(false);
                break;
            }
            // green
            case 3: {
                PolicyManager.redLightEnable(false);
                PolicyManager.greenLightEnable(true);
                PolicyManager.blueLightEnable(false);
                break;
            }
            // blue
            case 8: {
                PolicyManager.redLightEnable(false);
                PolicyManager.greenLightEnable(false);
                PolicyManager.blueLightEnable(true);
                break;
            }
            default: {

            }
        }
    }

    @Override
    public void closeLED(int light) {
        switch (light) {
            // Closing red, or red plus green, goes back to green alone, the state init sets; for
            // example, after openLED(2, s), closeLED(2) leaves only green lit. Blue is left as it
            // is.
            case 1:
            case 2: {
                PolicyManager.redLightEnable(false);
                PolicyManager.greenLightEnable(true);
                break;
            }
            case 3: {
                PolicyManager.greenLightEnable(false);
                break;
            }
        }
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
    public int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
        // Every item type gets the same size.
        return 25;
    }

    @Override
    public void exitAppCloseLed() {

    }

    @Override
    public String getUniqueCode() {
        // Returns the IMEI reported by PolicyManager as the device's unique code.
        return PolicyManager.getDeviceImei();
    }

    @Override
    public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
        // Only useCamera2 selects the angle, 90 with Camera2 and 180 otherwise. cameraId is not
        // read.
        if(useCamera2){
            return 90;
        }else{
            return 180;
        }

    }

    /**
     * Both the Camera1 and Camera2 rotations are a fixed 180 for every camera index.
     */
    @Override
    public int getCamera1Rotation(int cameraIndex) {
        return 180;
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        return 180;
    }
}
