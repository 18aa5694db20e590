/*
 * Describes the BE350P model to the shared device framework. init sets display, PTT and start
 * options and registers hardware key broadcast intents against system actions. The camera methods
 * return fixed rotations for camera ids 0 and 1 and leave other ids to the ICameraFeature
 * defaults. LED, IR and auto-IR requests are accepted but have no effect on this model.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class BE350PPhl extends IPhl implements ICameraFeature {

    public static final String PTT_DOWN = "android.intent.action.PTT.down";
    public static final String PTT_UP = "android.intent.action.PTT.up";
    public static final String FUNC_DOWN = "android.intent.action.FUN.down";
    public static final String FUNC_UP = "android.intent.action.FUN.up";
    private final String SOS_DOWN = "android.intent.action.SOS.down";
    private final String SOS_UP = "android.intent.action.SOS.up";
    private final String CHANNEL_DOWN = "android.intent.action.CHANNELDOWN";
    private final String CHANNEL_UP = "android.intent.action.CHANNELUP";

    private final String CAMERA_DOWN = "android.intent.action.CAM.down";


    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("BE350P");
    }

    @Override
    public void init(Context context) {
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));
        // The SOS press intent is listed twice: once for the SOS action and once for video upload.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), SOS_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), FUNC_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), FUNC_UP));

        // Only the camera-key down intent is registered, mapped to the snapshot action.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), CAMERA_DOWN));

    }

    @Override
    public int getCamera1Rotation(int cameraId) {
        // Under Camera1, camera 0 gives 90 and camera 1 gives 270.
        if (cameraId == 0) {
            return 90;
        } else if (cameraId == 1) {
            return 270;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraId);
    }

    @Override
    public int getCamera2Rotation(int cameraId) {
        // Under Camera2, both built-in ids give 90, unlike Camera1, where id 1 gives 270.
        if (cameraId == 0 || cameraId == 1) {
            return 90;
        } else {
            return ICameraFeature.super.getCamera2Rotation(cameraId);
        }
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraId) {
        // Only camera 1 has its render rotation overridden, with 0.
        if (cameraId == 1) {
            return 0;
        }

        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraId);
    }

    @Override
    public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
        // With Camera1, camera 0 gives 90 and camera 1 gives 270. With Camera2, only camera 1 is
        // overridden, with 180.
        if (!useCamera2) {
            if (cameraId == 0) {
                return 90;
            }else if (cameraId == 1) {
                return 270;
            }
        } else {
            if (cameraId == 1) {
                return 180;
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraId, useCamera2);
    }


    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            // The ZBar camera-1 display orientation lookup always returns 0 and ignores
            // defaultValue.
            return (T) Integer.valueOf(0);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    /**
     * This method and the LED and IR methods below have empty bodies, so calling them changes
     * nothing on this model.
     */
    @Override
    public void openLED(int id, int model) {
    }

    @Override
    public void closeLED(int id) {
    }

    @Override
    public void openIRCUT() {

    }

    @Override
    public void closeIRCUT() {

    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void closeAutoIR() {

    }

    @Override
    public void exitAppCloseLed() {
    }
}
