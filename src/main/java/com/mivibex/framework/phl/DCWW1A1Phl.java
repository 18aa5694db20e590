/*
 * Device profile for the DCWW1A1 model that switches LEDs, the laser, the IR lamp and the IR-cut
 * filter by writing "1" or "0" into sysfs files, and answers camera rotation and feature queries
 * with fixed values. init stores the context and application objects, registers one broadcast
 * event and lights the status LED green. Night-vision state lives in irFlag, which openIRCUT and
 * closeIRCUT change. Two paths call them: the side-key toggle in openLED and the one-second light
 * poll started by openAutoIR. Both paths lock this instance, so a check of irFlag and the switch
 * that follows it run together.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DCWW1A1Phl extends IPhl implements ICameraFeature, IOtherFeature {
    private static final String TAG = "DCWW1A1LedControl";
    private static final String DCWW1A1_RED_LED_DEV = "/sys/light_if/red";
    private static final String DCWW1A1_GREEN_LED_DEV = "/sys/light_if/green";
    private static final String DCWW1A1_BLUE_LED_DEV = "/sys/light_if/blue";
    private static final String DCWW1A1_ALARM_RED_LED_DEV = "/sys/light_if/jsd_red";
    private static final String DCWW1A1_ALARM_BLUE_LED_DEV = "/sys/light_if/jsd_blue";
    private static final String DCWW1A1_LIGHT_IR_VALUE = "/sys/light_if/als_raw";
    private static final String DCWW1A1_LIGHT_IR_LEVEL = "/sys/light_if/ir_level";
    private static final String DCWW1A1_LIGHT_IR_HIGH = "/sys/light_if/als_high_thrd";
    private static final String DCWW1A1_LIGHT_IR_LOW = "/sys/light_if/als_low_thrd";
    private static final String DCWW1A1_LIGHT_PERCEPTION_VALUE = "/sys/light_if/als_value";
    private static final String DCWW1A1_LIGHT_LASER_DEV = "/sys/light_if/laser";
    private static final String DCWW1A1_LIGHT_IR_DEV = "/sys/light_if/ir";
    private static final String DCWW1A1_LIGHT_IR_MOTOR_DEV = "/sys/light_if/irmotor";
    private static final String DCWW1A1_LIGHT_IR_CUT_DEV = "/sys/light_if/cam_ir_cut";
    private static final String DCWW1A1_LIGHT_CTRL_RGB_DEV = "/sys/light_control/ctrl_rgb";
    private static final String DCWW1A1_LIGHT_CTRL_ALARM_DEV = "/sys/light_control/ctrl_jsd";
    private static final String DCWW1A1_LIGHT_CTRL_LASER_DEV = "/sys/light_control/ctrl_laser";
    private static final String DCWW1A1_LIGHT_CTRL_IR_DEV = "/sys/light_control/ctrl_ir";
    private static final byte[] LIGHT_ON = "1".getBytes();
    private static final byte[] LIGHT_OFF = "0".getBytes();
    public static final String Key_Action = "android.intent.action.SIDE_KEY_INTENT";
    /**
     * Last state written to the laser node. It is needed so that keyState 4 in openLED can toggle
     * the laser; only key handling touches it.
     */
    private boolean laserFlag = false;
    /**
     * True while the IR lamp and IR-cut are on; volatile because the poll timer thread reads and
     * writes it as well as key handling.
     */
    private volatile boolean irFlag = false;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private Context context;
    /**
     * Null while auto IR is off; openAutoIR replaces it, closeAutoIR clears it.
     */
    private Timer readLightTimer;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DCWW1A1");
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // Requires the application context to be an MCUApplication, otherwise the cast throws
        // ClassCastException.
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.mpu = mcu.getMPUApplication();
        this.pttHdxEnable = true;
        this.displayScale = "4/3";
        this.floatingFunction = false;
        this.startActivity = 1;

        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), Key_Action));
        // The device starts with only the green channel on (color 3, keyState 1).
        openLED(3, 1);
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraId) {
        // Camera 1 is rendered unrotated; every other id uses the interface default.
        if (cameraId == 1) {
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraId);
    }

    /**
     * With Camera2, camera 0 gives 90 and camera 1 gives 180. With Camera1, camera 0 gives 180 and
     * camera 1 gives 270. Any other id falls through to the interface default.
     */
    @Override
    public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
        if (useCamera2) {
            if (cameraId == 0) {
                return 90;
            } else if (cameraId == 1) {
                return 180;
            }
        } else if (cameraId == 1) {
            return 270;
        } else if (cameraId == 0) {
            return 180;
        }
        // Reached for ids other than 0 and 1 in either API.
        return ICameraFeature.super.getCameraPhotoRotation(cameraId, useCamera2);
    }


    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) (Integer) 180;
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) (Boolean) true;
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) (Boolean) true;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defVal) {
        if (key == IOtherFeature.KEY_FACE_TAKE_PHOTO_ROTATION_ANGLE
                || key == IOtherFeature.KEY_FACE_TAKE_FULL_PHOTO_ROTATION_ANGLE) {
            // Both face photo rotation keys get -1 here.
            return (T) (Integer) (-1);
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defVal);
    }

    @Override
    public void openLED(int color, int keyState) {
        Log.d(TAG, "open led, color " + color + ", action " + keyState);
        switch (color) {
            case 1:
                if (keyState == 1) {
                    controlLed(DCWW1A1_RED_LED_DEV, true);
                    controlLed(DCWW1A1_GREEN_LED_DEV, false);
                    controlLed(DCWW1A1_BLUE_LED_DEV, false);
                }
                break;
            case 2:
                if (keyState == 1) {
                    controlLed(DCWW1A1_RED_LED_DEV, true);
                    controlLed(DCWW1A1_GREEN_LED_DEV, true);
                    controlLed(DCWW1A1_BLUE_LED_DEV, false);
                }
                break;
            case 3:
                if (keyState == 1) {
                    controlLed(DCWW1A1_RED_LED_DEV, false);
                    controlLed(DCWW1A1_GREEN_LED_DEV, true);
                    controlLed(DCWW1A1_BLUE_LED_DEV, false);
                }
                break;
            case 4:
                if (keyState == 1) {
                    laserFlag = true;
                    controlLed(DCWW1A1_LIGHT_LASER_DEV, laserFlag);
                } else if (keyState == 4) {
                    // XOR with true flips the state, so with the laser off, two keyState 4 presses
                    // turn it on and then off.
                    laserFlag = laserFlag ^ true;
                    controlLed(DCWW1A1_LIGHT_LASER_DEV, laserFlag);
                }
                break;
            case 5:
                if (keyState == 4) {
                    FlashUtils.getInstance(context).setFlashModel();
                }
                break;
            case 7:
                if (keyState == 4) {
                    // Same lock as the poll task in openAutoIR, so the timer cannot switch IR
                    // between this read of irFlag and the toggle.
                    synchronized (this) {
                        if (irFlag) {
                            closeIRCUT();
                        } else {
                            openIRCUT();
                        }
                        // irFlag already holds the new state here: when IR was just turned on the
                        // index is 1, when turned off it is 2.
                        mpu.getMpuShareDate().setNightVisionIndex(!irFlag ? 2 : 1);
                    }
                    // Posted after the lock is released, so subscribers don't run while this
                    // instance is locked.
                    EventBusCustom.post(3208);
                }
                break;
            case 8:
                if (keyState == 1) {
                    controlLed(DCWW1A1_RED_LED_DEV, false);
                    controlLed(DCWW1A1_GREEN_LED_DEV, false);
                    controlLed(DCWW1A1_BLUE_LED_DEV, true);
                }
                break;
        }
    }

    @Override
    public void closeLED(int color) {
        switch (color) {
            case 1:
            case 2:
            case 8:
                controlLed(DCWW1A1_RED_LED_DEV, false);
                controlLed(DCWW1A1_GREEN_LED_DEV, true);
                controlLed(DCWW1A1_BLUE_LED_DEV, false);
                break;
            case 3:
                controlLed(DCWW1A1_GREEN_LED_DEV, false);
                break;
        }
    }

    @Override
    public void openIRCUT() {
        irFlag = true;
        controlLed(DCWW1A1_LIGHT_IR_DEV, true);
        controlLed(DCWW1A1_LIGHT_IR_CUT_DEV, true);
        PhlMgr.getInst().chooseColorEffect(context, true);
        CameraHolder.getCameraHolder(context).setModeMono(true);
    }

    @Override
    public void closeIRCUT() {
        irFlag = false;
        controlLed(DCWW1A1_LIGHT_IR_DEV, false);
        controlLed(DCWW1A1_LIGHT_IR_CUT_DEV, false);
        PhlMgr.getInst().chooseColorEffect(context, false);
        CameraHolder.getCameraHolder(context).setModeMono(false);
    }

    @Override
    public void openAutoIR() {
        // Cancelling the old timer keeps only one poll thread running when this is called
        // repeatedly.
        if (this.readLightTimer != null) {
            this.readLightTimer.cancel();
        }
        this.readLightTimer = new Timer();
        // First run immediately, then every 1000 ms on the Timer's own thread.
        this.readLightTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int val;
                int max;
                int min;
                try {
                    // readFile gives "" on an IO error and null on an empty file. parseInt throws
                    // NumberFormatException for both, so that tick is skipped and IR is left as it
                    // is.
                    val = Integer.parseInt(readFile(DCWW1A1_LIGHT_IR_VALUE));
                    max = Integer.parseInt(readFile(DCWW1A1_LIGHT_IR_HIGH));
                    min = Integer.parseInt(readFile(DCWW1A1_LIGHT_IR_LOW));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "read light error:" + e.getMessage());
                    return;
                }
                Log.d(TAG, "current light: " + val + ", max: " + max + ", min: " + min);
                synchronized (DCWW1A1Phl.this) {
                    // Hysteresis: IR turns on below the low threshold and off above the high one,
                    // and values in between keep the current state. With low 10 and high 50, a
                    // reading of 5 turns IR on, 30 leaves it on and 60 turns it off.
                    if (!irFlag && val < min) {
                        openIRCUT();
                    } else if (irFlag && val > max) {
                        closeIRCUT();
                    }
                }
            }
        }, 0, 1000);
    }

    @Override
    public void closeAutoIR() {
        if (readLightTimer != null) {
            readLightTimer.cancel();
            readLightTimer = null;
        }
    }

    @Override
    public void exitAppCloseLed() {
        // Polling stops first, then IR is forced off whatever the light level.
        closeAutoIR();
        closeIRCUT();
    }

    /**
     * Each call opens the node, writes one byte and closes it. IO errors are only logged, so
     * callers carry on and update their flags anyway.
     */
    private void controlLed(String filepath, boolean devOpen) {
        try (FileOutputStream fos = new FileOutputStream(filepath)) {
            fos.write(devOpen ? LIGHT_ON : LIGHT_OFF);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Returns only the first line without its line terminator, "" when the read fails, or null
     * when the file is empty.
     */
    private String readFile(String path) {
        String buffer = "";
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            buffer = reader.readLine();
        } catch (IOException e) {
            Log.e(TAG, "readFile error:" + e.getMessage());
        }
        return buffer;
    }

    @Override
    public int getCamera1Rotation(int cameraId) {
        if (cameraId == 0) {
            return 180;
        }
        return 270;
    }

    @Override
    public int getCamera2Rotation(int cameraId) {
        if (cameraId == 0) {
            return 180;
        }
        return 270;
    }
}
