/*
 * Adapts the shared peripheral layer to devices whose model string is DSJ-SKNH6A1 or P2T-XJH6.
 * init maps hardware key broadcasts to system actions. Other methods fix camera rotation,
 * mirroring and UI margins, and drive the LEDs, strobe, flash and IR-cut filter through the
 * platform DeviceManager. Red and yellow blinking run as loops posted to one background
 * HandlerThread, and each loop spins until closeLED or exitAppCloseLed clears its volatile flag.
 * Automatic night vision runs on its own thread, which polls the light sensor and calls openIRCUT
 * or closeIRCUT, so that thread, openLED and outside callers all share isIrOpen. init must run
 * first, because it sets mcu, deviceManager and the handler.
 */
package com.mivibex.framework.phl;

import android.app.devicemanager.DeviceManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

public class DSJSKNH6A1Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    /**
     * init pairs both PTT actions with sys.customized, so a press and a release each match an
     * entry.
     */
    public static final String PTT_UP = "android.intent.action.UP_VIDEO_KEY";
    public static final String PTT_DOWN = "android.intent.action.DOWN_VIDEO_KEY";

    private static final String PIC_LONG = "android.intent.action.LONG_PRESS_MARK_KEY";
    private static final String RECORD_LONG = "android.intent.action.LONG_PRESS_RECORD_KEY";
    private static final String VIDEO = "android.intent.action.PRESS_PTT_KEY";
    private static final String VIDEO_LONG = "android.intent.action.LONG_PRESS_PTT_KEY";
    private static final String PIC = "android.intent.action.PRESS_MARK_KEY";
    private static final String RECORD = "android.intent.action.PRESS_RECORD_KEY";

    private static final String FN = "android.intent.action.PRESS_FN_KEY";
    private static final String FN_LONG = "android.intent.action.LONG_PRESS_FN_KEY";

    private final String TAG = "DSJSKNH6A1Phl";
    private Handler mThreadHandler;
    private DeviceManager deviceManager = null;
    /**
     * Volatile because openLED and closeLED callers write these flags while the blink loops read
     * them on the handler thread.
     */
    private volatile boolean isRedFlashOpen = false;
    private volatile boolean isYellowFlashOpen = false;
    private boolean isLaserOpen = false;
    private boolean isStrobeOpen = false;
    /**
     * The auto-IR polling thread reads these two flags, and openLED reads them too, hence
     * volatile.
     */
    private volatile boolean isIrOpen = false;
    private volatile boolean isAutoIrOpen = false;
    /**
     * Holds the current auto-IR thread. A polling loop exits once this field points to a different
     * thread.
     */
    private volatile Thread autoIrThread;
    private HandlerThread handlerThread;
    private MCUApplication mcu;


    /**
     * Static, so the model can be checked without an instance. The model must equal one of the two
     * strings exactly.
     */
    public static boolean isH6() {
        return Build.MODEL.equals("DSJ-SKNH6A1") || Build.MODEL.equals("P2T-XJH6");
    }

    @Override
    public boolean isMatchDevice() {
        return isH6();
    }

    @Override
    public void init(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
        this.deviceManager = DeviceManager.getInstance();
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false; // 浮窗功能
        startActivity = 1;
        // Each entry pairs a system action with the broadcast action that triggers it. FN_LONG
        // appears twice, paired with both sys.sos and sys.upload.video.
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), RECORD));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), PIC));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), FN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), FN_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), FN_LONG));
        // The (7, 4) and (5, 4) LED params match the openLED cases that toggle the IR cut and set
        // the flash model.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(7, 4)), PIC_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(5, 4)), RECORD_LONG));
        // Created last. openLED and closeLED post to mThreadHandler, so they depend on init having
        // run.
        createHandlerThread();
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        // Camera 1 renders unrotated and is mirrored under Camera1, see needCamera1Mirror. Other
        // indices use the interface defaults.
        if (cameraIndex == 1) {
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // The check reads the application's current camera index, not the cameraIndex argument.
        // Photos rotate 270 only when Camera2 is in use and camera 0 or 1 is active; with
        // useCamera2 false the default applies.
        if (useCamera2 && (mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 1)) {
            return 270;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public boolean needCamera1Mirror(int cameraIndex) {
        if (cameraIndex == 1) {
            return true;
        }
        return ICameraFeature.super.needCamera1Mirror(cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defVal) {
        // Some keys match but fail their condition, such as the mirror key with camera 0 active or
        // the gray key with color effect off. These fall through to the interface default, as do
        // unmatched keys.
        if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_MIRROR) {
            if (mcu.getCameraIndex() == 1) {
                return (T) (Boolean) true;
            }
        } else if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
            if (PhlMgr.getInst().isOpenColorEffect()) {
                return (T) (Boolean) true;
            }
        } else if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) (Integer) 0;
        } else if (key == KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defVal);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defVal) {
        // Returns a fixed 1000 for the power-on delay, whatever defVal is.
        if (key == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME) {
            return (T) (Integer) 1000;
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defVal);
    }

    @Override
    public void openLED(int led, int type) {
        // Each case acts only for one type value, and any other led/type pair is ignored. Red and
        // yellow start only if not already blinking, so repeated open calls don't queue extra
        // loops.
        switch (led) {
            case 1:
                if (type == 2) {
                    if (!isRedFlashOpen) {
                        isRedFlashOpen = true;
                        openRedFlashLight();
                    }
                }
                break;
            case 3:
                if (type == 1) {
                    // Green is switched on the handler thread, so it waits until any blink loop
                    // already holding that thread finishes.
                    mThreadHandler.post(() -> greenLightEnable(true));
                }
                break;
            case 2:
                if (type == 2) {
                    if (isYellowFlashOpen) {
                        return;
                    }
                    isYellowFlashOpen = true;
                    openYellowFlashLight();
                }
                break;
            case 5:
                if (type == 4) {
                    FlashUtils.getInstance(mcu).setFlashModel();
                }
                break;
            case 6:
                if (type == 4) {
                    // Strobe state is tracked locally, so each type-4 call flips it rather than
                    // forcing it on.
                    isStrobeOpen = !isStrobeOpen;
                    strobeLightEnable(isStrobeOpen);
                }
                break;
            case 7:
                if (type == 4) {
                    // Manual IR toggling is refused while auto IR is active, which leaves the
                    // poller as the only thing switching the filter.
                    if (isAutoIrOpen) {
                        return;
                    }
                    if (isIrOpen) {
                        closeIRCUT();
                        // Stores night vision index 2 when IR goes off and 1 when it goes on, then
                        // posts event 3208 on the event bus.
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                    } else {
                        openIRCUT();
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                    }
                    EventBusCustom.post(3208);
                }
                break;
        }
    }

    @Override
    public void closeLED(int led) {
        // A blink loop checks its flag only at the top of each cycle. After the flag is cleared it
        // finishes its current on/off cycle, up to 600 ms, and ends with the light off.
        switch (led) {
            case 1:
                isRedFlashOpen = false;
                break;
            case 3:
                mThreadHandler.post(() -> greenLightEnable(false));
                break;
            case 2:
                isYellowFlashOpen = false;
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // Sets the flag first so the auto-IR poller sees the new state. Then it turns on the IR
        // LED and the cut filter and switches whichever camera stack is in use to mono.
        isIrOpen = true;
        irLedEnable(true);
        irCutEnable(true);
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().setModeMono(true);
        } else {
            CameraHolder.getCameraHolder(mcu).setModeMono(true);
        }
    }

    @Override
    public void closeIRCUT() {
        // Does the reverse of openIRCUT: clears the flag, turns both IR parts off and takes the
        // active camera stack out of mono.
        isIrOpen = false;
        irLedEnable(false);
        irCutEnable(false);
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().setModeMono(false);
        } else {
            CameraHolder.getCameraHolder(mcu).setModeMono(false);
        }
    }

    @Override
    public void openAutoIR() {
        // The guard stops a second poller from starting while one is running.
        if (!isAutoIrOpen) {
            isAutoIrOpen = true;
            openAutoIr();
        }
    }

    @Override
    public void closeAutoIR() {
        // Only clears the flag. The poller exits at its next loop check, after its current sleep
        // of up to 2000 ms.
        isAutoIrOpen = false;
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    @Override
    public void exitAppCloseLed() {
        // Clearing the flags stops both blink loops and the auto-IR poller. quitSafely then lets
        // messages that are already due run before the looper stops, and mThreadHandler is null
        // afterwards.
        isRedFlashOpen = false;
        isYellowFlashOpen = false;
        isAutoIrOpen = false;
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
            mThreadHandler = null;
        }
    }

    private void createHandlerThread() {
        if (handlerThread == null) {
            // The thread is started before its looper is read, because HandlerThread.getLooper
            // waits until the thread has prepared one.
            handlerThread = new HandlerThread("DSJSKNHPhl");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            mThreadHandler = new Handler(looper);
        }
    }

    private void redLightEnable(boolean open) {
        if (deviceManager != null) {
            deviceManager.blueLightEnable(open);
        }
    }

    private void greenLightEnable(boolean open) {
        if (deviceManager != null) {
            deviceManager.greenLightEnable(open);
        }
    }

    /**
     * Yellow comes from driving the blue and green channels together.
     */
    private void yellowLightEnable(boolean open) {
        if (deviceManager != null) {
            deviceManager.blueLightEnable(open);
            deviceManager.greenLightEnable(open);
        }
    }

    private void strobeLightEnable(boolean open) {
        if (deviceManager != null) {
            deviceManager.setStrobeLightStatus(0xffff00ff, open, open);
        }
    }

    private void irLedEnable(boolean open) {
        if (deviceManager != null) {
            deviceManager.irLedEnable(open);
        }
    }

    private void irCutEnable(boolean open) {
        if (deviceManager != null) {
            deviceManager.irCutEnable(open);
        }
    }

    public void setFlash(boolean open) {
        if (deviceManager != null) {
            deviceManager.openFlash(open);
        }
    }

    /**
     * Uses the proximity sensor value as the light level for auto IR. Without a device manager it
     * returns -1, which the poller treats as dark (50 or less).
     */
    private int getLightSensorValue() {
        if (deviceManager != null) {
            return deviceManager.getProximitySensorValue();
        }
        return -1;
    }

    private void openRedFlashLight() {
        // This loop holds the single handler thread until isRedFlashOpen is cleared, so yellow
        // blinking or green changes posted meanwhile wait behind it. Each cycle is 300 ms on and
        // 300 ms off.
        mThreadHandler.post(() -> {
            while (isRedFlashOpen) {
                redLightEnable(true);
                SystemClock.sleep(300);
                redLightEnable(false);
                SystemClock.sleep(300);
            }
        });
    }

    private void openYellowFlashLight() {
        mThreadHandler.post(() -> {
            while (isYellowFlashOpen) {
                yellowLightEnable(true);
                SystemClock.sleep(300);
                yellowLightEnable(false);
                SystemClock.sleep(300);
            }
        });
    }

    private void openAutoIr() {
        Thread thread = new Thread(() -> {
            // The identity check lets a newer poller take over: once autoIrThread is reassigned,
            // the old loop ends at its next check.
            while (isAutoIrOpen && autoIrThread == Thread.currentThread()) {
                // The sensor is polled only while the active camera stack, Camera2 or Camera1 per
                // the shared flag, reports a count above zero. Otherwise the loop waits 2000 ms
                // and checks again.
                if ((mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() > 0)
                        || (!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mcu).getCount() > 0)) {
                    int sensorValue = getLightSensorValue();
                    Log.d(TAG, "sensorValue:" + sensorValue);
                    // Uses two thresholds: IR turns off at 70 or more and on at 50 or less. A
                    // reading of 60 keeps the current state, so readings near one threshold don't
                    // make it flicker.
                    if (isIrOpen) {
                        if (sensorValue >= 70) {
                            closeIRCUT();
                        }
                    } else {
                        if (sensorValue <= 50) {
                            openIRCUT();
                        }
                    }
                    SystemClock.sleep(500);
                } else {
                    SystemClock.sleep(2000);
                }
            }
        });
        // Assigned before start so the new thread's first identity check passes.
        autoIrThread = thread;
        thread.start();
    }

    @Override
    public String getUniqueCode() {
        // Returns the empty string when there is no device manager, and logs the value either way.
        String uniqueCode = "";
        if (deviceManager != null) {
            uniqueCode = deviceManager.getImei();
        }
        Log.d(TAG, "uniqueCode:" + uniqueCode);
        return uniqueCode;
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defVal) {
        // Each margin is a four-element Integer array, some slots -1. DSJT3Phl returns the same
        // values.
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
