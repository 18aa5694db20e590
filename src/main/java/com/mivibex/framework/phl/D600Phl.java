/*
 * Device profile for the "D600" model built on DefaultPhl. It keeps the default init and makes all
 * LED and IR hooks no-ops. It overrides only camera 0's render rotation, the camera2 photo
 * rotation for index 0, the camera2 YUV flag, one floating-menu margin, and the auth request app
 * type. Everything else goes to the DefaultPhl implementations.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.sdk.bean.BVAuth_Request;

public class D600Phl extends DefaultPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("D600");
    }

    @Override
    public void init(Context context) {
        // Adds nothing, so the events and flags set up by DefaultPhl stay unchanged.
        super.init(context);
    }

    @Override
    public void openLED(int lightType, int param) {
    }

    @Override
    public void closeLED(int lightType) {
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
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        // Camera index 0 renders with 0 rotation. Other indexes keep DefaultPhl's value.
        if (cameraIndex == 0) {
            return 0;
        }
        return super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // Only the camera2 path with index 0 is changed, to 270. Camera1 index 0 still uses
        // DefaultPhl.
        if (useCamera2 && cameraIndex == 0) {
            return 270;
        }
        return super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defValue) {
        if (key == ICameraFeature.KEY_CAM2_SPECIAL_YUV) {
            return (T) Boolean.TRUE;
        }
        return super.getCameraGlobalFeature(key, defValue);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        // Requires args[0] to be a BVAuth_Request, or the cast throws. The app type is set on the
        // request, then the action still goes to super, whose return value is passed back.
        if (action == IOtherFeature.Action.CUSTOM_AUTH) {
            BVAuth_Request request = (BVAuth_Request) args[0];
            request.setSzAppType("EMCP_1");
        }
        return super.interceptOtherAction(action, args);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defValue) {
        // Returns a new array with every entry -1 for the floating action menu.
        if (key == VideoPreviewActivity_floatingActionMenu_setViewMargin) {
            return (T) new Integer[] {-1, -1, -1, -1};
        }
        return super.getUIGlobalFeature(key, defValue);
    }

    @Override
    public void exitAppCloseLed() {
    }
}
