/*
 * Adapts the app to the L500 handset, chosen when Build.MODEL is exactly "L500". init sets the
 * base-class flags and fills mBcstEvents, which pairs each side-key broadcast action with the
 * SystemAction it should trigger. The camera and UI feature lookups return fixed values for a few
 * keys and hand every other key to the interface defaults. The LED and IR methods have empty
 * bodies, so those requests do nothing on this model.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class L500Phl extends IPhl implements ICameraFeature, IUIFeature {
    private final String ACTION_BROAD_L500_CAMERA_UP = "android.intent.action.side_key.keyup.CAMERA";
    private final String ACTION_BROAD_L500_CAMERA_DOWN = "android.intent.action.side_key.keydown.CAMERA";
    private final String ACTION_BROAD_L500_SOS_UP = "android.intent.action.side_key.keyup.SOS";
    private final String ACTION_BROAD_L500_SOS_DOWN = "android.intent.action.side_key.keydown.SOS";
    private final String ACTION_BROAD_L500_PTT_UP = "android.intent.action.side_key.keyup.PTT";
    private final String ACTION_BROAD_L500_PTT_DOWN = "android.intent.action.side_key.keydown.PTT";
    private final String ACTION_BROAD_L500_VIDEO_UP = "android.intent.action.side_key.keyup.TORCH";
    private final String ACTION_BROAD_L500_VIDEO_DOWN= "android.intent.action.side_key.keydown.TORCH";

    @Override
    public boolean isMatchDevice() {
        // The match is exact and case-sensitive, so a model string such as "L500 Pro" does not
        // select this class.
        return Build.MODEL.equals("L500");
    }

    @Override
    public void init(Context application) {
        pttHdxEnable = true;
        floatingFunction = false;
        startActivity = 1;
        // A new list is built on each call, so calling init again replaces the mappings instead of
        // appending duplicates.
        mBcstEvents = new ArrayList<>();
        // Only key-down is mapped for camera, torch and SOS, and the torch key triggers
        // "sys.record". PTT maps both edges: pressing starts talking and releasing ends it.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"),ACTION_BROAD_L500_CAMERA_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"),ACTION_BROAD_L500_VIDEO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), ACTION_BROAD_L500_PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), ACTION_BROAD_L500_PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), ACTION_BROAD_L500_SOS_DOWN));

    }

    @Override
    public float getShowMapOrPTZPopupWindowWidthScale(float defaultV) {
        // defaultV is ignored, so the popup width is always three eighths of the reference width.
        return 0.375f;
    }

    @Override
    public void openLED(int ledId, int requestCode) {

    }

    @Override
    public void closeLED(int ledId) {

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

    //后置摄像头旋转角度
    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex){
        // Only camera index 0 is rotated to 270 degrees; every other index keeps the interface
        // default.
        if (cameraIndex == 0){
            return 270;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Keys are compared by reference, so only the shared constant object matches. The value -2
        // is returned whatever defaultValue the caller passes.
        if(key == ICameraFeature.KEY_CAM1_EXPOSURE_COMPENSATION) {
            return (T) Integer.valueOf(-2);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        // The two layout weights give the online-device list and the fragment a 3:5 share of the
        // space they divide.
        if(key == VideoPreviewFragment_onlineDeviceLayout_LayoutParam_weight) {
            return (T) Float.valueOf(3f);
        } else if(key == VideoPreviewFragment_fragment_LayoutParam_weight) {
            return (T) Float.valueOf(5f);
        }
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }
}
