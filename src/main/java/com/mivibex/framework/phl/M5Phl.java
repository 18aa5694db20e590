/*
 * Configures the peripheral layer for devices whose model is exactly M5. init sets interface flags
 * and pairs each key code and action value with a system action. The overrides rotate index 0's
 * render by 270 and size the preview surface to the screen's aspect ratio; LED and infrared hooks
 * do nothing.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlKeyEvent;

import java.util.ArrayList;

public class M5Phl extends IPhl implements ICameraFeature, IUIFeature {
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("M5");
    }

    @Override
    public void init(Context context) {
        //是否支持半双工对讲
        pttHdxEnable = true;
        //布局是否有悬浮窗功能
        floatingFunction = false;
        //比例
        displayScale = "4/5";
        //自启动
        startActivity = 1;
        // The broadcast list is created but left empty, so it is empty rather than null for this
        // model.
        mKeyEvents = new ArrayList<>();
        mBcstEvents = new ArrayList<>();
        //按键事件
        mKeyEvents.add(new PhlKeyEvent(301, 3, new SystemAction("sys.ptt.start")));
        // Code 301 appears twice with different second values, so each code-and-value pair carries
        // its own action; code 302 likewise maps to record or SOS.
        mKeyEvents.add(new PhlKeyEvent(301, 4, new SystemAction("sys.ptt.end")));
        mKeyEvents.add(new PhlKeyEvent(27, 2, new SystemAction("sys.snapshot")));
        mKeyEvents.add(new PhlKeyEvent(302, 1, new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(302, 3, new SystemAction("sys.sos")));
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
        if (cameraIndex == 0) return 270;
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public int getPreviewSurfaceWidth(int videoWidth, int videoHeight, int screenWidth, int screenHeight) {
        // Width is always the video width, whatever the screen size.
        return videoWidth;
    }

    @Override
    public int getPreviewSurfaceHeight(int videoWidth, int videoHeight, int screenWidth, int screenHeight) {
        // Keeps the screen's aspect at the video width; e.g. width 1280 on a 1080x1920 screen
        // gives 1280*1920/1080 = 2275 after integer division. screenWidth of 0 throws
        // ArithmeticException.
        return videoWidth * screenHeight / screenWidth;
    }
}
