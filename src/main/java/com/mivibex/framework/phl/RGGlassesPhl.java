/*
 * Profile for the RG-glasses model, built on DefaultPhl. It turns on Camera2 after the parent init
 * and changes the rotations of camera 0 only; every other camera uses the parent's values.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.features.ICameraFeature;

/**
 * glass 设备
 *
 */
public class RGGlassesPhl extends DefaultPhl implements ICameraFeature {
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("RG-glasses");
    }

    @Override
    public void init(Context mcuApplication) {
        // The parent runs first, so the assignment below wins over anything the parent set.
        super.init(mcuApplication);
        useCamera2 = true;
    }

    @Override
    public int getCamera2Rotation(int cameraId) {
        if (cameraId == 0) {//只针对glasses第一个摄像头
            return 270;
        } else {
            return super.getCamera2Rotation(cameraId);
        }
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraId) {
        if (cameraId == 0) {
            return 0;
        } else {
            return super.getDefaultCameraRenderRotation(cameraId);
        }
    }

}
