/*
 * Configures the W6 model: init sets the frame rate and floating-function fields and maps PTT and
 * SOS broadcasts plus several hardware key codes to SystemActions. The ICameraFeature overrides
 * adjust rotation for camera 0 and for Camera1 photos. The LED and IR methods do nothing.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.KeyEvent;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;

import java.util.ArrayList;

public class W6Phl extends IPhl implements ICameraFeature {

    private static final String PTT_DOWN = "android.intent.action.PTT.down";
    private static final String PTT_UP = "android.intent.action.PTT.up";
    private static final String SOS_DOWN = "android.intent.action.SOS.down";
    private static final String SOS_UP = "android.intent.action.SOS.up";
    private static final String CHANNEL_DOWN = "android.intent.action.CHANNELDOWN.down";
    private static final String CHANNEL_UP = "android.intent.action.CHANNELDOWN.up";
    private static final int KEYCODE_LIGHT = 0x85;
    private static final int KEYCODE_SOS = 0x86;
    private static final int KEYCODE_P1 = 0x89;
    private static final int KEYCODE_P2 = 0x8A;
    private static final int KEYCODE_P3 = 0x8B;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("W6");
    }

    @Override
    public void init(Context context) {
        // Inherited fields that init assigns for this model, including a frame rate of 15.
        floatingFunction = false;
        fps = 15;

        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP));
        // SOS is registered on key release only, while PTT uses down for start and up for end.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_UP));

        mKeyEvents = new ArrayList<>();
        // KEYCODE_CAMERA has two entries, with second values 1 and 3, mapped to snapshot and
        // record; P1 to P3 and the mute key each have a single value-1 entry.
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_CAMERA, 1, new SystemAction("sys.snapshot")));
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_CAMERA, 3, new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(KEYCODE_P1, 1, new SystemAction("sys.snapshot")));
        mKeyEvents.add(new PhlKeyEvent(KEYCODE_P2, 1, new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(KEYCODE_P3, 1, new SystemAction("sys.mark.file")));
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_VOLUME_MUTE, 1, new SystemAction("sys.record.audio")));
    }

    @Override
    public int getDefaultCameraRenderRotation(int camId) {
        // Only camera id 0 is overridden to 270; every other id gets the interface default.
        if (camId == 0) {
            return 270;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(camId);
    }

    @Override
    public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
        // Applies only when useCamera2 is false. The id is compared with the facing constants, so
        // id 0 (back) gives 90 and id 1 (front) gives 270. Any other id, or useCamera2 true, falls
        // back to the default.
        if (!useCamera2){
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return 90;
            } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return 270;
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraId, useCamera2);
    }

    /**
     * Empty, so LED and IR requests on this model cause no error and no state change.
     */
    @Override
    public void openLED(int index, int ledAction) {
    }

    @Override
    public void closeLED(int index) {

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
