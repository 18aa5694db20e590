/*
 * Adapts the peripheral layer to the DSJ-T3 model. It reaches hardware through a
 * DeviceManagerService that runs on a single-thread executor and calls back onConnected, which
 * only logs. init maps key-release, PTT and adapter broadcasts to system actions. Logical camera 4
 * is routed to Camera1 index 1 and Camera2 id "1" with no render rotation. Among the LED and IR
 * methods only openLED acts, toggling the strobe effect. init must run before openLED,
 * getUniqueCode or the photo-rotation query, since they read service or mcu.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.devicemanager.DeviceManagerService;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DSJT3Phl extends IPhl implements DeviceManagerService.OnConnectedListener, ICameraFeature, IUIFeature {
    private final String TAG = "DSJT3Phl";
    public static final String PTT_DOWN = "android.intent.action.DOWN_PTT_KEY";
    public static final String PTT_UP = "android.intent.action.UP_PTT_KEY";
    private final String VIDEO_DOWN = "android.intent.action.PRESS_VIDEO_KEY";
    private final String VIDEO_UP = "android.intent.action.UP_VIDEO_KEY";
    private final String VIDEO_DOWN2 = "android.intent.action.VIDEO_DOWN";
    private final String VIDEO_UP2 = "android.intent.action.VIDEO_UP";
    private final String SNAPSHOT_DOWN = "android.intent.action.PRESS_PIC_KEY";
    private final String SNAPSHOT_UP = "android.intent.action.UP_PIC_KEY";
    public static final String CUSTOM_DOWN = "android.intent.action.DOWN_ADAPTER_KEY";
    public static final String CUSTOM_UP = "android.intent.action.UP_ADAPTER_KEY";
    private MCUApplication mcu;
    private DeviceManagerService service = null;
    /**
     * The single-thread executor handed to DeviceManagerService in init.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Tracked locally, so openLED toggles from the last requested state rather than reading the
     * device.
     */
    private boolean isRedBlueLedOpen = false;


    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-T3");
    }

    @Override
    public void init(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
        // This instance is passed in as the OnConnectedListener.
        service = new DeviceManagerService(mcu, executorService, this);
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        mBcstEvents = new ArrayList<>();
        // Recording and snapshot fire on key-up broadcasts, and both video-up variants map to
        // sys.record. PTT and adapter keys pair both press and release with sys.customized.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_UP2));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), SNAPSHOT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), CUSTOM_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), CUSTOM_UP));
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // With Camera2, logical camera 4 gets a photo rotation of 270, like camera 0.
        if (useCamera2 && (mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 4)) {
            return 270;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public int getCamera1Index(int cameraIndex) {
        // Logical camera 4 opens as Camera1 index 1. Other indices use the default mapping.
        if (cameraIndex == 4) {
            return 1;
        }
        return ICameraFeature.super.getCamera1Index(cameraIndex);
    }

    @Override
    public String getCamera2Index(String[] ids, int cameraIndex) {
        if (cameraIndex == 4) {
            // Camera2 uses the same mapping: index 4 selects camera id "1" whatever ids holds.
            return "1";
        }
        return ICameraFeature.super.getCamera2Index(ids, cameraIndex);
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        if (cameraIndex == 4) {
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defVal) {
        // Only these two keys are overridden. All others fall through to the interface default.
        if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) (Integer) 0;
        }if (key == ICameraFeature.KEY_HAS_AF_CAMERA) {
            return (T) (Boolean) true;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key,defVal);
    }

    @Override
    public void openLED(int led, int type) {
        // Only led 6 with type 4 is handled, and each such call flips the strobe effect.
        if (led == 6 && type == 4) {
            isRedBlueLedOpen = !isRedBlueLedOpen;
            setStrobeEffect(isRedBlueLedOpen);
        }
    }

    @Override
    public void closeLED(int led) {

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
    public String getUniqueCode() {
        return getImei();
    }

    @Override
    public void exitAppCloseLed() {

    }

    @Override
    public void onConnected() {
        Log.d(TAG, "DeviceManagerService Connected");
    }

    private void setStrobeEffect(boolean enable) {
        if (service!=null) {
            service.setStrobeEffect(enable);
        }
    }

    private String getImei() {
        if (service != null) {
            // Reads the IMEI for slot 0. Returns the empty string when no service exists.
            return service.getImei(0);
        }
        return "";
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defVal) {
        // The same margin arrays as DSJSKNH6A1Phl.
        if (key == VideoPreviewActivity_mImageViewFlash_setViewMargin) {
            return (T) new Integer[]{10,-1, 65,-1};
        } else if (key == VideoPreviewActivity_cameraChangeBtn_setViewMargin) {
            return (T) new Integer[]{-1,10, 65,-1};
        } else if (key == VideoPreviewActivity_previewConfInfoBar_setViewMargin) {
            return (T) new Integer[]{10,10, 60,-1};
        }
        return IUIFeature.super.getUIGlobalFeature(key, defVal);
    }
}
