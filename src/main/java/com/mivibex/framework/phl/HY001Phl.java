/*
 * Adapts the app to devices whose model is HY001. init maps hardware key broadcasts to system
 * actions and sets feature flags, and the overrides adjust camera rotation, power-on timing,
 * silent install and one UI size. Red and yellow LEDs flash on background threads that write sysfs
 * brightness files. Static volatile flags request flashing, and static running flags, guarded by
 * synchronized helpers, allow at most one thread per color. The green LED is switched on after a
 * delay through a Handler and switched off directly. The IR methods are empty on this model.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class HY001Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Built when the object is created, using that thread's Looper. Creating the object on a
     * thread without a Looper throws.
     */
    private Handler handler = new Handler();

    private final String SOS_DOWN = "android.intent.action.SOS_DOWN";
    private final String SOS_UP = "android.intent.action.SOS_UP";
    private final String SOS_LONG = "android.intent.action.SOS_LONG_PRESS";
    private final String CAMERA_DOWN = "android.intent.action.CAM_DOWN";
    private final String CAMERA_UP = "android.intent.action.CAM_UP";
    private final String CAMERA_LONG = "android.intent.action.CAM_LONG_PRESS";
    private final String PTT_DOWN = "android.intent.action.PTT_DOWN";
    private final String PTT_UP = "android.intent.action.PTT_UP";
    private final String PTT_LONG = "android.intent.action.PTT_LONG_PRESS";

    private MCUApplication mcu;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("HY001");
    }

    @Override
    public void init(Context context) {
        // The application context must be an MCUApplication; mcu is later used to send the
        // silent-install broadcast.
        mcu = (MCUApplication) context.getApplicationContext();

        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        bPhoneCameraDegreeFix = true;

        mBcstEvents = new ArrayList<>();
        // A single intent action may appear more than once: SOS_LONG feeds both sys.sos and
        // sys.upload.video, and PTT_DOWN and PTT_UP both feed sys.customized.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), SOS_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), SOS_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), CAMERA_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), CAMERA_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Identity comparison on key constants; other keys fall through to the interface default.
        if (key == ICameraFeature.KEY_PHONE_CAMERA_PHOTO_ROTATE_SPECIAL) {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_CAM2_SPECIAL_YUV) {
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // With Camera2, photos always get rotation 0; with Camera1 the default applies.
        if (useCamera2) {
            return 0;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        // Power-on event delay is forced to 0 whatever default the caller passes.
        if (key == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME) {
            return (T) Integer.valueOf(0);
        } else if (key == IOtherFeature.KEY_SUPPORT_ZFY_INFO_CMD) {
            return (T) Boolean.TRUE;
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        if (action == IOtherFeature.Action.SILENT_INSTALL_APP) {
            // Precondition: args holds at least two elements, and args[1] is the APK path String.
            // Returns true once the broadcast is sent, without waiting for the install.
            String apkFilePath = (String) args[1];
            Intent intent = new Intent();
            intent.setAction("android.intent.action.install.HIDE");
            intent.putExtra("apkpath", apkFilePath);
            mcu.sendBroadcast(intent);
            return true;
        }
        // Any other action keeps the interface's default handling.
        return IOtherFeature.super.interceptOtherAction(action, args);
    }

    /**
     * Static, so every instance shares the flash state. The flags are volatile because the UI side
     * writes them and flash threads read them.
     */
    private static volatile boolean isRedLedFlag = false;
    /**
     * Written only inside the synchronized claim and keep helpers, which keeps each check and
     * update atomic.
     */
    private static boolean redLedThreadRunning = false;
    private static volatile boolean isYellowLedFlag = false;
    private static boolean yellowLedThreadRunning = false;

    @Override
    public void openLED(int color, int mode) {
        switch (color) {
            case 1:
                if (mode == 2) {
                    // The flag is set before the claim. If a thread is already running, the claim
                    // fails and that thread sees true at its next check.
                    isRedLedFlag = true;
                    openRedLedFlash();
                }
                break;
            case 2:
                if (mode == 2) {
                    isYellowLedFlag = true;
                    openYellowLedFlag();
                }
                break;
            case 3:
                if (mode == 1) {
                    // Turns green on 1000 ms later. closeLED(3) cancels a pending turn-on that has
                    // not yet run.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ledControl(GREEN_LED_DEV, "1");
                        }
                    }, 1000);
                }
                break;
        }
    }

    @Override
    public void closeLED(int color) {
        switch (color) {
            case 1:
                // Only clears the request; the flash thread finishes its current cycle, which ends
                // with the LED written off, and then exits.
                isRedLedFlag = false;
                break;
            case 2:
                isYellowLedFlag = false;
                break;
            case 3:
                // Clears every pending callback on this handler, and only green turn-ons are
                // posted to it, before writing off.
                handler.removeCallbacksAndMessages(null);
                ledControl(GREEN_LED_DEV, "0");
                break;
        }
    }

    /**
     * The four IR methods below are empty, so IR requests have no effect on this model.
     */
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
        // Stops both flash threads after their current cycle, but leaves the green LED as it is.
        isRedLedFlag = false;
        isYellowLedFlag = false;
    }

    private final String RED_LED_DEV = "/sys/class/leds/red/brightness";
    private final String GREEN_LED_DEV = "/sys/class/leds/green/brightness";
    private final String BLUE_LED_DEV = "/sys/class/leds/blue/brightness";

    /**
     * Writes the state string to the given sysfs file. Failures are logged and swallowed, and the
     * writer is closed in finally.
     */
    private void ledControl(String fileName, String state) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(fileName));
            bw.write(state);
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "ledControl error:" + e.getMessage());
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void openRedLedFlash() {
        // At most one thread runs at a time, and the flag is checked once per on/off cycle.
        if (!claimRedLedThread()) {
            return;
        }
        new Thread(() -> {
            while (keepRedLedFlash()) {
                try {
                    ledControl(RED_LED_DEV, "1");
                    Thread.sleep(1000);
                    ledControl(RED_LED_DEV, "0");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static synchronized boolean claimRedLedThread() {
        if (redLedThreadRunning) {
            return false;
        }
        redLedThreadRunning = true;
        return true;
    }

    /**
     * Reading the flag and clearing the running mark in one synchronized step avoids a gap. If
     * close and open both happen within one cycle, the flag is true again at the check, the thread
     * continues, and the new claim was rejected, so only one thread runs.
     */
    private static synchronized boolean keepRedLedFlash() {
        boolean keep = isRedLedFlag;
        if (!keep) {
            redLedThreadRunning = false;
        }
        return keep;
    }

    private static synchronized boolean claimYellowLedThread() {
        if (yellowLedThreadRunning) {
            return false;
        }
        yellowLedThreadRunning = true;
        return true;
    }

    private static synchronized boolean keepYellowLedFlash() {
        boolean keep = isYellowLedFlag;
        if (!keep) {
            yellowLedThreadRunning = false;
        }
        return keep;
    }

    /**
     * Yellow is produced by writing the red and green brightness files together, with the same
     * one-second on and off timing as red.
     */
    private void openYellowLedFlag() {
        if (!claimYellowLedThread()) {
            return;
        }
        new Thread(() -> {
            while (keepYellowLedFlash()) {
                try {
                    ledControl(RED_LED_DEV, "1");
                    ledControl(GREEN_LED_DEV, "1");
                    Thread.sleep(1000);
                    ledControl(GREEN_LED_DEV, "0");
                    ledControl(RED_LED_DEV, "0");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        if (key == VideoPreviewActivity_showThumbnailBtn_changeViewSize) {
            // Returns a two-element Integer array rather than the caller's default.
            return (T) new Integer[]{33, 33};
        }
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }
}
