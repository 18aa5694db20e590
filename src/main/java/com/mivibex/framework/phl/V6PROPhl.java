/*
 * Configures the V6PRO model: init registers key broadcasts, the camera and UI lookups return
 * fixed values for a few keys, and the RTK path action is handled here. All LED and IR methods do
 * nothing, and init ignores its context.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.mcp.sdk.rtk.BVRtk;

import java.util.ArrayList;

public class V6PROPhl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {

    @Override
    public void init(Context context) {
        // LONG_PRESS_PIC_KEY is listed twice, pairing that one broadcast with both sys.sos and
        // sys.upload.video.
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), "android.intent.action.PRESS_PIC_KEY"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), "android.intent.action.LONG_PRESS_PIC_KEY"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), "android.intent.action.LONG_PRESS_PIC_KEY"));
    }

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("V6PRO");
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defVal) {
        // Matched by key identity; only this key gets 180, and other keys use the interface
        // default.
        if (key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(180);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defVal);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defVal) {
        // Returns four -1 margins for the floating menu and TRUE for the RTK layout visibility;
        // every other key falls through to the default.
        if (key == VideoPreviewActivity_floatingActionMenu_setViewMargin) {
            return (T) new Integer[] { -1, -1, -1, -1 };
        }
        else if (key == GpsSettingActivity_rtkRootLayout_setVisibility) {
            return (T) Boolean.TRUE;
        }
        return IUIFeature.super.getUIGlobalFeature(key, defVal);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        // For RTK_SET_PATH it sets the RTK serial device, writes "1" to the power node through
        // openPower and returns true without reading args; any other action goes to the interface
        // default.
        if (action == IOtherFeature.Action.RTK_SET_PATH) {
            BVRtk.getInstance().setPath("/dev/ttyS1");
            BVRtk.getInstance().openPower("/sys/class/leds/alermled/huada_gps", "1");
            return true;
        }
        return IOtherFeature.super.interceptOtherAction(action, args);
    }

    @Override
    public int getCamera1Rotation(int cameraIndex) {
        // Always 180, whatever index is passed in.
        return 180;
    }
    @Override
    public int getCamera2Rotation(int cameraIndex) {
        return 180;
    }
    @Override
    public int getCameraPhotoRotation(int id, boolean useCamera2) {
        // Photos get 270 with Camera2 and 180 otherwise.
        if (useCamera2) {
            return 270;
        }
        return 180;
    }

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
