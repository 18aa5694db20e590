/*
 * Adapts a shared peripheral layer to three device models (chosen by Build.MODEL). It maps
 * hardware key broadcasts to system actions, drives the LEDs, laser, strobe, flash and IR-cut
 * through DeviceManager, and gives per-camera rotation and mirroring. Red and yellow LED flashing
 * and auto IR run on background threads that loop on volatile flags. Each start bumps a generation
 * counter that the thread captures, so an older loop exits once a newer one starts. init must run
 * before any light or IR call, since it sets mcu, mpu and deviceManager; while deviceManager is
 * null the hardware wrappers skip their calls.
 */
package com.mivibex.framework.phl;

import android.app.devicemanager.DeviceManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;

public class DSJYV9Phl extends IPhl implements ICameraFeature, IOtherFeature {

    private final String TAG = "DSJYV9Phl";

    /**
     * Intent actions sent by the hardware keys; init pairs them with system actions, and one
     * action may appear in more than one pairing.
     */
    public final static String PHOTO_SHORT_PRESS = "android.intent.action.PRESS_PIC_KEY";
    public final static String PHOTO_LONG_PRESS = "android.intent.action.LONG_PRESS_PIC_KEY";
    public final static String PHOTO_LONG_PRESS_UP = "android.intent.action.LONG_PRESS_PIC_KEY_CANCELED";

    public final static String VIDEO_DOWN = "android.intent.action.LONG_PRESS_VIDEO_KEY";
    public final static String VIDEO_UP = "android.intent.action.LONG_PRESS_VIDEO_KEY_CANCELED";

    public final static String FN_SHORT_PRESS = "android.intent.action.PRESS_FN_KEY";
    public final static String FN_LONG_PRESS = "android.intent.action.LONG_PRESS_FN_KEY";

    public final static String SOS_SHORT_PRESS = "android.intent.action.PRESS_SOS_KEY";
    public final static String SOS_LONG_PRESS = "android.intent.action.LONG_PRESS_SOS_KEY";

    public final static String MARK_SHORT_PRESS = "android.intent.action.PRESS_MARK_KEY";
    public final static String MARK_LONG_PRESS = "android.intent.action.LONG_PRESS_MARK_KEY";

    public final static String AUDIO_SHORT_PRESS = "android.intent.action.PRESS_RECORD_KEY";
    public final static String AUDIO_LONG_PRESS = "android.intent.action.LONG_PRESS_RECORD_KEY";

    public static final String PTT_DOWN = "android.intent.action.DOWN_PTT_KEY";
    public static final String PTT_UP = "android.intent.action.UP_PTT_KEY";

    private MCUApplication mcu;
    private MPUApplication mpu;
    private DeviceManager deviceManager = null;
    /**
     * Flipped by each openLED call of type 6 or 4, so they match the hardware only while nothing
     * else switches those lights.
     */
    private boolean isRedBlueLightOpen = false;
    private boolean isLaserLightOpen = false;
    /**
     * Volatile because the auto IR and LED flash threads read these flags while other threads
     * write them.
     */
    private volatile boolean isAutoIrOpen = false;
    private volatile boolean isIrCutOpen = false;
    private volatile boolean isRedFlashOpen = false;
    private volatile boolean isYellowFlashOpen = false;
    /**
     * Generation counters: a loop keeps running only while its captured value still equals the
     * current one, so bumping the counter retires every older loop.
     */
    private volatile int autoIrGeneration = 0;
    private volatile int flashGeneration = 0;

    public DSJYV9Phl() {
    }

    @Override
    public void init(Context context) {
        // The cast requires the application object to be an MCUApplication, or it throws
        // ClassCastException.
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        // The mapping list is rebuilt on each init, so repeated calls do not pile up duplicates.
        mBcstEvents = new ArrayList<>();
        // The SOS short press is bound to two actions, and the PTT and video keys get separate
        // down and up entries.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_SHORT_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), SOS_SHORT_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_SHORT_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), PHOTO_SHORT_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(5, 4)), FN_SHORT_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_UP));

        // Extra key bindings depend on the model; the third model that isYSW accepts gets only the
        // common set above.
        if (Build.MODEL.equals("DSJ-YV9")) {
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), MARK_SHORT_PRESS));
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(7, 4)), MARK_LONG_PRESS));
        } else if (Build.MODEL.equals("F2T-M1")) {
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(7, 4)), PHOTO_LONG_PRESS));
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), AUDIO_LONG_PRESS));
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(6, 4)), FN_LONG_PRESS));
        }
        // Fetched last; until this runs, the LED and IR methods cannot drive hardware.
        deviceManager = DeviceManager.getInstance();
    }

    @Override
    public boolean isMatchDevice() {
        return isYSW();
    }

    @Override
    public void openLED(int type, int led_mode) {
        // For types 1 and 2, led_mode 2 starts flashing and 1 sets a steady light; any other mode
        // does nothing. Types 3 to 7 ignore led_mode.
        switch (type) {
            case 1: // red LED
                if (led_mode == 2) {
                    startRedFlash();
                } else if (led_mode == 1) {
                    // Stopping the loops first bumps flashGeneration, so a running flash thread
                    // neither turns the steady light off nor skips its final off write.
                    stopAllLedFlash();
                    redLightEnable(true);
                }
                break;
            case 2: // yellow LED
                if (led_mode == 2) {
                    startYellowFlash();
                } else if (led_mode == 1) {
                    stopAllLedFlash();
                    yellowLightEnable(true);
                }
                break;
            case 3: // green LED
                stopAllLedFlash();
                greenLightEnable(true);
                break;
            case 4: // laser light
                // A toggle: two calls in a row turn the laser on and then off.
                isLaserLightOpen = !isLaserLightOpen;
                setLaserLightEnabled(isLaserLightOpen);
                break;
            case 5: // flash light
                FlashUtils.getInstance(mcu).setFlashModel();
                break;
            case 6: // red/blue strobe light
                isRedBlueLightOpen = !isRedBlueLightOpen;
                if (isRedBlueLightOpen) {

                    // The strobe is turned on with colour 0xff00ff and turned off with -1.
                    setStrobeLightStatus(0xff00ff, true, true);
                } else {
                    setStrobeLightStatus(-1, false, false);
                }
                break;

            case 7: // toggle IR-cut night vision
                // Manual IR-cut toggling is ignored while the auto IR loop owns it, so the two
                // never fight over the filter.
                if (isAutoIrOpen) return;
                if (isIrCutOpen) {
                    closeIRCUT();
                    // Night vision index 2 is stored when IR-cut closes and 1 when it opens; event
                    // 3208 follows either branch.
                    mpu.getMpuShareDate().setNightVisionIndex(2);
                } else {
                    openIRCUT();
                    mpu.getMpuShareDate().setNightVisionIndex(1);
                }
                EventBusCustom.post(3208);
                break;
            default:
                break;
        }
    }

    @Override
    public void closeLED(int type) {
        // Only types 1 to 3 are handled. Closing green does not stop a flash loop, and any other
        // type does nothing.
        switch (type) {
            case 3:
                greenLightEnable(false);
                break;
            case 2:
                stopYellowFlash();
                break;
            case 1:
                stopRedFlash();
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // Returns before the flag changes, so isIrCutOpen stays false when there is no device
        // manager.
        if (deviceManager == null) return;
        isIrCutOpen = true;
        deviceManager.irCutEnable(true);
        deviceManager.irLedEnable(true);
        // The colour effect flag feeds KEY_CAMERA_PHOTO_NEED_GRAY in getCameraGlobalFeature. The
        // camera is then switched to mono on whichever API, Camera2 or Camera1, the shared data
        // selects.
        PhlMgr.getInst().setOpenColorEffect(true);
        // 黑白模式
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().setModeMono(true);
        } else {
            CameraHolder.getCameraHolder(mcu).setModeMono(true);
        }
    }

    @Override
    public void closeIRCUT() {
        if (deviceManager == null) return;
        isIrCutOpen = false;
        deviceManager.irCutEnable(false);
        deviceManager.irLedEnable(false);
        PhlMgr.getInst().setOpenColorEffect(false);
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().setModeMono(false);
        } else {
            CameraHolder.getCameraHolder(mcu).setModeMono(false);
        }
    }

    @Override
    public void openAutoIR() {
        // Starts a loop only on the off-to-on change; calling it again while on does not start a
        // second thread.
        if (!isAutoIrOpen) {
            isAutoIrOpen = true;
            controlAutoIr();
        }
    }

    @Override
    public void closeAutoIR() {
        // The loop notices this at its next check, which may be after up to 2 s of sleep. IR-cut
        // is left in whatever state it was in.
        isAutoIrOpen = false;
    }

    @Override
    public void exitAppCloseLed() {
        // Turns off the strobe, the flash, the LED loops and auto IR when the app exits. Laser
        // and IR-cut are left unchanged.
        isAutoIrOpen = false;
        setStrobeLightStatus(-1, false, false);
        // Turning the flash off also posts event 3141 with false, as long as a device manager
        // exists.
        controlFlashLight(false);
        stopAllLedFlash();
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) {
        // Both IR features are always reported as supported.
        if (key == ICameraFeature.KEY_SUPPORT_IRCUT || key == KEY_SUPPORT_AUTO_IRCUT)
            return (T) Boolean.TRUE;
        // Photos need gray exactly while IR-cut mono mode has set the colour effect flag.
        if (key == KEY_CAMERA_PHOTO_NEED_GRAY)
            return (T) Boolean.valueOf(PhlMgr.getInst().isOpenColorEffect());
        // Only one model overrides mirroring, true for camera 1; other models fall through to the
        // default.
        if (key == KEY_CAMERA_PHOTO_NEED_MIRROR) {
            if (Build.MODEL.equals("F2T-M1")){
                return (T) Boolean.valueOf(mcu.getCameraIndex() == 1);
            }
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, def);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T def) {
        if (key == KEY_POWER_ON_EVENT_DELAY_TIME) {
            // The power-on event delay is forced to zero, whatever def is.
            return (T)Integer.valueOf(0);
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, def);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... params) {
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            // FlashUtils.status is shared static state, flipped on each flash action; returning
            // true marks the action as handled here.
            FlashUtils.status = !FlashUtils.status;
            controlFlashLight(FlashUtils.status);
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, params);
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        // Only camera 1 is overridden; other indexes use the interface defaults.
        if (cameraIndex == 1) {
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public int getCamera1Rotation(int cameraIndex) {
        if (cameraIndex == 1) {
            return 270;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        if (cameraIndex == 1) {
            // Camera 1 under Camera2 gets 270 on one model and 90 on the other. The third model
            // falls through to the default.
            if (Build.MODEL.equals("DSJ-YV9")) {
                return 270;
            } else if (Build.MODEL.equals("F2T-M1")) {
                return 90;
            }
        }
        return ICameraFeature.super.getCamera2Rotation(cameraIndex);
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // With useCamera2, camera 0 gets 270 and camera 1 gets 180. Without it, only camera 1 is
        // overridden, to 270.
        if (useCamera2) {
            if (cameraIndex == 0) {
                return 270;
            } else if (cameraIndex == 1) {
                return 180;
            }
        } else {
            if (cameraIndex == 1) {
                return 270;
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public boolean needCamera1Mirror(int cameraIndex) {
        // For camera 1 on this model, Camera1 frames are mirrored while Camera2 frames are not.
        if (Build.MODEL.equals("DSJ-YV9") && cameraIndex == 1) {
            return true;
        }
        return ICameraFeature.super.needCamera1Mirror(cameraIndex);
    }

    @Override
    public boolean needCamera2Mirror(int cameraIndex) {
        if (Build.MODEL.equals("DSJ-YV9") && cameraIndex == 1) {
            return false;
        }
        return ICameraFeature.super.needCamera2Mirror(cameraIndex);
    }

    public static boolean isYSW() {
        // Matches exactly three model strings; isMatchDevice uses it to pick this implementation.
        return Build.MODEL.equals("DSJ-YV9") || Build.MODEL.equals("YHJ3.8A") || Build.MODEL.equals("F2T-M1");
    }

    public void redLightEnable(boolean enable) {
        if (deviceManager != null)
            deviceManager.redLightEnable(enable);
    }

    public void greenLightEnable(boolean enable) {
        if (deviceManager != null)
            deviceManager.greenLightEnable(enable);
    }

    /**
     * Yellow is made by driving red and green together, so turning yellow off also turns green
     * off.
     */
    public void yellowLightEnable(boolean enable) {
        if (deviceManager != null) {
            deviceManager.redLightEnable(enable);
            deviceManager.greenLightEnable(enable);
        }
    }

    /**
     * Clearing the yellow flag first makes any yellow loop stop, so only one colour flashes. The
     * guard keeps a second red thread from starting while the flag is set, and an older thread
     * stops once a newer flash starts or stopAllLedFlash runs. Each cycle is 1 s on and 1 s off.
     */
    public void startRedFlash() {
        isYellowFlashOpen = false;
        greenLightEnable(false);
        if (!isRedFlashOpen) {
            isRedFlashOpen = true;
            // Example: red starts with generation 1, then startYellowFlash clears the red flag and
            // takes generation 2. The red thread exits its loop, and because 1 != 2 it skips its
            // final off, leaving the LEDs to the yellow loop.
            final int generation = ++flashGeneration;
            new Thread(() -> {
                while (isRedFlashOpen && generation == flashGeneration) {
                    redLightEnable(true);
                    SystemClock.sleep(1000);
                    // Checked again after the on-phase sleep, so a stop during that second does
                    // not lead to another off-then-on cycle.
                    if (isRedFlashOpen && generation == flashGeneration) {
                        redLightEnable(false);
                        SystemClock.sleep(1000);
                    } else
                        break;
                }
                // Runs after the loop exits unless a newer flash or stopAllLedFlash has taken over
                // the LEDs, so a stopped flash leaves it off.
                synchronized (DSJYV9Phl.this) {
                    // Runs under the same lock as the counter bump in stopAllLedFlash, so this
                    // check and the off write cannot interleave with a stop.
                    if (generation == flashGeneration) {
                        redLightEnable(false);
                    }
                }
            }, "DSJYV9_RedFlash").start();
        }
    }

    public void stopRedFlash() {
        // The counter is not bumped here. The thread ends after its current sleep, and its final
        // off still runs, which keeps the LED off.
        isRedFlashOpen = false;
        redLightEnable(false);
    }

    public void startYellowFlash() {
        // Clearing the red flag stops a red loop, which mirrors startRedFlash; the generation bump
        // below also retires any older loop.
        isRedFlashOpen = false;
        if (!isYellowFlashOpen) {
            isYellowFlashOpen = true;
            final int generation = ++flashGeneration;
            new Thread(() -> {
                while (isYellowFlashOpen && generation == flashGeneration) {
                    yellowLightEnable(true);
                    SystemClock.sleep(1000);
                    if (isYellowFlashOpen && generation == flashGeneration) {
                        yellowLightEnable(false);
                        SystemClock.sleep(1000);
                    } else
                        break;
                }
                synchronized (DSJYV9Phl.this) {
                    if (generation == flashGeneration) {
                        yellowLightEnable(false);
                    }
                }
            }, "DSJYV9_YellowFlash").start();
        }
    }

    public void stopYellowFlash() {
        isYellowFlashOpen = false;
        yellowLightEnable(false);
    }

    public void stopAllLedFlash() {
        synchronized (this) {
            // Bumped under the lock that the flash threads hold for their final check, so no older
            // thread turns a light off after this returns.
            flashGeneration++;
        }
        isRedFlashOpen = false;
        isYellowFlashOpen = false;
        redLightEnable(false);
        greenLightEnable(false);
    }

    private void setFlash(int frequency, int width, int duty) {
        if (deviceManager != null)
            deviceManager.setFlash(frequency, width, duty);
    }

    private void controlFlashLight(boolean status) {
        if (deviceManager != null) {
            deviceManager.openFlash(status);
            EventBusCustom.post(3141, Boolean.valueOf(status));
        }
    }

    private void setStrobeLightStatus(int color, boolean enable, boolean on) {
        if (deviceManager != null) {
            deviceManager.setStrobeLightStatus(color, enable, on);
        }
    }

    private void setLaserLightEnabled(boolean enable) {
        if (deviceManager != null) {
            deviceManager.laserLightEnabled(enable);
        }
    }

    private int getProximitySensorValue() {
        if (deviceManager != null) {
            return deviceManager.getProximitySensorValue();
        }
        // -1 means no reading; controlAutoIr treats it as unreadable and retries in 500 ms.
        return -1;
    }

    private void controlAutoIr() {
        // A new generation makes any earlier auto IR loop exit, even one started before a close
        // and reopen.
        final int generation = ++autoIrGeneration;
        new Thread(() -> {
            while (isAutoIrOpen && generation == autoIrGeneration) {
                // While the selected camera API reports a count of 0 or less, the loop just waits
                // 2 s and checks again, without reading the sensor.
                if ((mcu.getMcuShareDate().isbWhetherUserCamera2()
                        && Camera2Proxy.getInstance().getCount() <= 0) ||
                        (!mcu.getMcuShareDate().isbWhetherUserCamera2()
                                && CameraHolder.getCameraHolder(mcu).getCount() <= 0)) {
                    SystemClock.sleep(2 * 1000);
                    continue;
                }
                int value = getProximitySensorValue();
                if (value == -1) {
                    SystemClock.sleep(500);
                    continue;
                }
                Log.d(TAG, "value:" + value);
                // Hysteresis: below 60 opens IR-cut and above 80 closes it. A reading of 70
                // changes nothing, so values near one threshold do not make the filter flicker.
                if (value < 60 && !isIrCutOpen) {
                    openIRCUT();
                } else if (value > 80 && isIrCutOpen) {
                    closeIRCUT();
                }
                // Polls every 500 ms while auto IR stays on and this generation is current.
                SystemClock.sleep(500);
            }
        }).start();
    }

    @Override
    public String getUniqueCode() {
        // An empty string is returned when the IMEI lookup throws.
        String imei = "";
        try {
            imei = DeviceManager.getInstance().getImei();
        } catch (Exception e) {
            Log.e(TAG, "getUniqueCode error = ", e);
        }
        return imei;
    }

}
