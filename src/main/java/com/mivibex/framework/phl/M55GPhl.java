/*
 * Adapts the shared peripheral layer to devices whose model string is exactly M5-5G or BM500Pro.
 * init stores the application object and pairs three key broadcasts with system actions. The
 * camera overrides set preview rotation, photo rotation and photo mirroring. LED and infrared
 * hooks are empty, so those calls do nothing. Mirroring reads the live camera index from the
 * stored application object, so init must run before that key is queried.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

public class M55GPhl extends IPhl implements ICameraFeature {

    private static final String BROAD_PTT_DOWN = "com.aoro.ptt.key.down";
    private static final String BROAD_PTT_UP = "com.aoro.ptt.key.up";
    private static final String BROAD_POC_UP = "com.aoro.poc.key.up";
    private static final String BROAD_POC_DOWN = "com.aoro.poc.key.down";
    private static final String BROAD_SOS = "com.aoro.sos.key";

    private static final String BROAD_CAMERA = "switch_camera_key_mode_on";

    private MCUApplication mcu;

    private final String BM500Pro_LEFT_KEY_DOWN = "com.common.aoro.left.key.down";//左守短按
    private final String BM500Pro_RIGHT_KEY_DOWN = "com.common.aoro.right.key.down";//右守短按

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("M5-5G") || Build.MODEL.equals("BM500Pro");
    }

    @Override
    public void init(Context context) {
        // The cast requires the application object to be MCUApplication; any other type throws
        // ClassCastException before the event list is built.
        mcu = (MCUApplication) context.getApplicationContext();
        bPhoneCameraDegreeFix = true;

        // A new list on each call, so calling init again replaces the mappings instead of
        // duplicating them. The POC key's release is what triggers a snapshot.
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), BROAD_PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), BROAD_PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), BROAD_POC_UP));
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
        // Index 1 renders unrotated; every other index falls back to the interface default.
        if (cameraIndex == 1) return 0;
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(Key<T> key, T defaultVal) {
        // Keys are compared by identity, so only the shared constant instances match.
        if (key == KEY_PHONE_CAMERA_PHOTO_ROTATE_SPECIAL) {
            return (T) Boolean.TRUE;
        }
        // Mirroring follows the application's current camera index, so the answer changes when the
        // active camera switches; mcu is null until init runs.
        if (key == KEY_CAMERA_PHOTO_NEED_MIRROR && mcu.getCameraIndex() == 1) {
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultVal);
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // Camera2 rotates index 1 by 180 and index 0 by 0. With Camera1, only BM500Pro with index 1
        // is overridden (270). M5-5G with Camera1 always uses the defaults.
        if (useCamera2) {
            if (cameraIndex == 1) {
                return 180;
            } else if (cameraIndex == 0) {
                return 0;
            }
        } else {
            if (Build.MODEL.equals("BM500Pro") && cameraIndex == 1)
                return 270;
        }
        // Reached for Camera2 indexes other than 0 and 1, and for every Camera1 case except
        // BM500Pro with index 1.
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public String getUniqueCode() {
        // Build.getSerial needs API 26, hence the version check before calling it.
        if (Build.MODEL.equals("BM500Pro") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String serial = Build.getSerial().trim();
            if (!TextUtils.isEmpty(serial))
                return serial;
        }
        // The empty string means no code: another model, an older release, or a serial that is
        // blank after trimming.
        return "";
    }
}
