/*
 * Adapter for devices whose Build.MODEL is wx3d. init maps key broadcasts to system actions, and
 * getOtherGlobalFeature declares a standalone POC PTT button. Only camera 0's render rotation
 * differs from the default, and the LED, IR and exit hooks do nothing.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class DjfyPhl extends IPhl implements ICameraFeature, IOtherFeature {

    private final static String TAG = "DjfyPhl";
    // 按键绑定
    private static final String BROAD_PTT_UP = "com.dfl.s02.pttup";
    private static final String BROAD_PTT_DOWN = "com.dfl.s02.pttDown";
    private static final String BROAD_POC_UP = "android.intent.action.PTT.up";
    private static final String BROAD_POC_DOWN = "android.intent.action.PTT.down";
    private static final String BROAD_P1_UP = "android.intent.action.P1.up";
    private static final String BROAD_P1_DOWN = "android.intent.action.P1.down";
    private static final String BROAD_P2_UP = "android.intent.action.P2.up";
    private static final String BROAD_P2_DOWN = "android.intent.action.P2.down";
    private static final String BROAD_P3_UP = "android.intent.action.P3.up";
    private static final String BROAD_P3_DOWN = "android.intent.action.P3.down";
    private static final String BROAD_SOS_UP = "android.intent.action.SOS.up";
    private static final String BROAD_SOS_DOWN = "android.intent.action.SOS.down";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("wx3d");
    }

    @Override
    public void init(Context context) {
        // The context is not stored or read, and displayScale is left at its inherited value.
        pttHdxEnable = true;
        floatingFunction = false;
        startActivity = 1;
        mBcstEvents = new ArrayList<PhlBcstEvent>();
        // P1, P2, P3 and SOS trigger their actions on key release, that is, on the up broadcast.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), BROAD_P1_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), BROAD_P2_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), BROAD_P3_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), BROAD_SOS_UP));
        // PTT and POC are separate pairs: the down broadcast starts the matching session and the
        // up broadcast ends it.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), BROAD_PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), BROAD_PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.poc.start"), BROAD_POC_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.poc.end"), BROAD_POC_UP));
    }

    @Override
    public void exitAppCloseLed() {

    }

    @Override
    public int getDefaultCameraRenderRotation(int bvCameraIndex) {
        // Camera 0 renders at 270 degrees; others use the default.
        if (bvCameraIndex == 0) return 270;
        return ICameraFeature.super.getDefaultCameraRenderRotation(bvCameraIndex);
    }

    @Override
    public void openLED(int ledType, int colorId) {

    }

    @Override
    public void closeLED(int ledType) {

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
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        // Reported true alongside the separate sys.poc.start and sys.poc.end bindings made in
        // init.
        if (key == KEY_STANDALONE_POC_PTT_BUTTON) return (T) Boolean.TRUE;
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }
}
