/*
 * Device profile for the model reported as "U2". Init sets the display and start-up flags and
 * binds the volume keys to system actions. Camera 0 gets fixed rotations, while every LED and IR
 * hook is a no-op. The profile also stamps an app type onto custom auth requests, intercepts both
 * volume keys and forces two UI features on.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.sdk.bean.BVAuth_Request;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;

public class U2Phl extends IPhl implements ICameraFeature, IOtherFeature, IUIFeature {
    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive comparison with the model string, so any other model string
        // returns false.
        return Build.MODEL.equals("U2");
    }

    @Override
    public void init(Context context) {
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;

        // Each entry pairs a key code and an integer with an action. Both volume keys appear more
        // than once, so the second argument is what tells the bindings for the same key apart.
        mKeyEvents = new ArrayList<>();
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, 1, new SystemAction("sys.snapshot")));
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, 3, new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, 1, new SystemAction("sys.sos")));
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, 3, new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, 4, new SystemAction("sys.ptt.end")));
    }

    @Override
    public int getCamera1Rotation(int index) {
        // Only camera 0 is overridden, to 180 for Camera1 preview; any other index takes the
        // interface default.
        if (index == 0) {
            return 180;
        }
        return ICameraFeature.super.getCamera1Rotation(index);
    }

    @Override
    public int getCamera2Rotation(int index) {
        if (index == 0) {
            return 180;
        }
        return ICameraFeature.super.getCamera2Rotation(index);
    }

    @Override
    public int getCameraPhotoRotation(int index, boolean useCamera2) {
        if (index == 0) {
            // The photo rotation for camera 0 depends on the camera API: 90 with Camera2, 180
            // otherwise. Its preview rotation is 180 in both cases.
            return useCamera2 ? 90 : 180;
        }
        return ICameraFeature.super.getCameraPhotoRotation(index, useCamera2);
    }

    /**
     * This model has no LED or IR hardware handling, so these overrides do nothing when called.
     */
    @Override
    public void openLED(int ledType, int openType) {}

    @Override
    public void closeLED(int ledType) {}

    @Override
    public void openAutoIR() {}

    @Override
    public void closeAutoIR() {}

    @Override
    public void openIRCUT() {}

    @Override
    public void closeIRCUT() {}

    @Override
    public void exitAppCloseLed() {}

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... data) {
        if (action == IOtherFeature.Action.CUSTOM_AUTH) {
            // For CUSTOM_AUTH the caller must pass a BVAuth_Request as the first data element,
            // otherwise the cast or index throws. The request is changed in place, and the default
            // result is still returned.
            BVAuth_Request request = (BVAuth_Request) data[0];
            request.setSzAppType("EMCP_1");
        }
        return IOtherFeature.super.interceptOtherAction(action, data);
    }

    @Override
    public boolean isInterceptSystemKeyFunction(MPUApplication application, KeyEvent event) {
        // True for both volume keys on any key action, matching the bindings made in init.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return IOtherFeature.super.isInterceptSystemKeyFunction(application, event);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        // Keys are compared by reference. Both matched keys return TRUE whatever defaultValue is.
        if (key == MainBaseActivity_onCreate_Orientation_Landscape) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_NEED_DELAY_INIT_UI) {
            return (T) Boolean.TRUE;
        }
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }
}
