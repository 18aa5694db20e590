/*
 * Configures the peripheral layer for the model string M6 PRO. init keeps the application object,
 * sets interface flags, and registers six key broadcasts that all map to the same customized
 * system action. The camera overrides fix render, Camera1, Camera2 and photo rotation, plus
 * mirroring, for indexes 0 and 1; any other index falls through to the interface defaults. Photo
 * mirroring reads the camera index held by the application object, so init must run first. LED and
 * infrared hooks are empty.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

public class M6PROPhl extends IPhl implements ICameraFeature {
    /**
     * Each key has separate down and up names, so press and release arrive as distinct broadcasts.
     */
    public static final String PTT_DOWN = "com.aoro.ptt.key.down";
    public static final String PTT_UP = "com.aoro.ptt.key.up";
    public static final String SOS_DOWN = "com.aoro.sos.key.down";
    public static final String SOS_UP = "com.aoro.sos.key.up";
    public static final String POC_DOWN = "com.aoro.poc.key.down";
    public static final String POC_UP = "com.aoro.poc.key.up";

    private MCUApplication mcu;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("M6 PRO");
    }

    @Override
    public void init(Context context) {
        // The cast requires an MCUApplication; getCameraGlobalFeature later dereferences this
        // field.
        mcu = (MCUApplication) context.getApplicationContext();
        //是否支持半双工对讲
        pttHdxEnable = true;

        //布局是否有悬浮窗功能
        floatingFunction = false;
        //比例
        displayScale = "4/3";
        //自启动
        startActivity = 1;

        mBcstEvents = new ArrayList<>();
        //按键事件
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), POC_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), POC_UP));
    }

    @Override
    public void openLED(int index, int brightness) {
    }

    @Override
    public void closeLED(int index) {
    }

    @Override
    public void openAutoIR() {
    }

    @Override
    public void closeAutoIR() {
    }

    @Override
    public void openIRCUT() {
    }

    @Override
    public void closeIRCUT() {
    }

    @Override
    public void exitAppCloseLed() {
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        // Index 1 renders unrotated, while other indexes take the interface default.
        if (cameraIndex == 1) return 0;
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public boolean needCamera1Mirror(int cameraIndex) {
        // Camera1 preview is mirrored for index 0 only; other indexes use the default.
        if (cameraIndex == 0) return true;
        return ICameraFeature.super.needCamera1Mirror(cameraIndex);
    }

    @Override
    public int getCamera1Rotation(int cameraIndex) {
        // Camera1 uses 270 for both indexes, while Camera2 below splits them into 270 for index 0
        // and 90 for index 1.
        if (cameraIndex == 0 || cameraIndex == 1) return 270;
        return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        if (cameraIndex == 0) return 270;
        if (cameraIndex == 1) return 90;
        return ICameraFeature.super.getCamera2Rotation(cameraIndex);
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // Camera2 gives 180 and Camera1 gives 270, for both index 0 and index 1.
        if (useCamera2) {
            if (cameraIndex == 0 || cameraIndex == 1)
                return 180;
        } else {
            if (cameraIndex == 0 || cameraIndex == 1)
                return 270;
        }
        // Reached only for indexes other than 0 and 1, under either camera API.
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public <T> T getCameraGlobalFeature(Key<T> key, T defaultVal) {
        // Unlike the fixed rotation answers, this reads live state, so the result changes when the
        // active camera switches to index 1.
        if (key == KEY_CAMERA_PHOTO_NEED_MIRROR && mcu.getCameraIndex() == 1) {
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultVal);
    }
}
