/*
 * Device profile for the model reported as "uis7863_z6_Natv" that drives its LEDs, IR lamp, IR-cut
 * filter and light sensor by writing to and reading sysfs files. openLED, closeLED and the IR
 * methods update volatile flags and then call controlLed. Flashing LEDs and automatic IR run on
 * background threads that poll those flags. init must run first, because the night-vision toggle
 * and the IR-cut methods use the context and application it stores.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.common.EventBusCustom;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class UIS7863Z6NATVPhl extends IPhl implements ICameraFeature ,IOtherFeature {
    private final String TAG = getClass().getSimpleName();
    /**
     * Broadcast action bound to the customized system action in init.
     */
    private final String KEY_ACTION = "android.intent.action.keyevent";

    private final String RED_LED_DEV = "/sys/class/leds/red/brightness";
    private final String GREEN_LED_DEV = "/sys/class/leds/green/brightness";

    private final String BLUE_LED_DEV  = "/sys/class/leds/blue/brightness";
    private final String RED_BLUE_LED_DEV = "/sys/devices/platform/odm/odm:camera_als/ir_red_led";
    private final String LASER_LED_DEV = "/sys/devices/platform/odm/odm:camera_als/radium_spotlight";
    private final String IR_LED_DEV = "/sys/devices/platform/odm/odm:camera_als/ir_led";

    private final String IRCUT_DEV = "/sys/bus/platform/drivers/camera-als/odm:camera_als/ir_door";
    private final String IR_POWER_DEV = "/sys/bus/platform/drivers/camera-als/odm:camera_als/als_power";
    private final String IR_DATA_DEV = "/sys/bus/platform/drivers/camera-als/odm:camera_als/als_data";

    /**
     * Volatile because worker threads read these flags in their loop conditions, so a clear from
     * another thread is seen on the next check.
     */
    private volatile boolean isRedBlueLedOpen = false;
    private volatile boolean isLaserLedOpen = false;
    private volatile boolean isIRLedOpen = false;
    private volatile boolean isRedFlashLedOpen = false;
    private volatile boolean isYellowFlashLedOpen = false;
    private volatile boolean isAutoIROpen = false;
    /**
     * Each worker keeps looping only while it is the thread stored here, so starting a replacement
     * makes any older worker stop at its next check.
     */
    private volatile Thread autoIRThread;
    private volatile Thread redFlashThread;
    private volatile Thread yellowFlashThread;


    private Context mContext;
    private MCUApplication mcu;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("uis7863_z6_Natv");
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        // The application context must be an MCUApplication or this cast throws.
        mcu = (MCUApplication) context.getApplicationContext();
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;

        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), KEY_ACTION));
    }



    @Override
    public int getCamera1Rotation(int index) {
        // Camera 1 needs 90 for Camera1 preview and 270 for Camera2 preview, 0 for render
        // rotation, and 90 for photos only under Camera1. Camera2 photos take the default.
        if (index == 1) {
            return 90;
        }
        return ICameraFeature.super.getCamera1Rotation(index);
    }

    @Override
    public int getCamera2Rotation(int index) {
        if (index == 1) {
            return 270;
        }
        return ICameraFeature.super.getCamera2Rotation(index);
    }

    @Override
    public int getDefaultCameraRenderRotation(int index) {
        if (index == 1) {
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(index);
    }

    @Override
    public int getCameraPhotoRotation(int index, boolean useCamera2) {
        if (!useCamera2 && index == 1) {
            return 90;
        }
        return ICameraFeature.super.getCameraPhotoRotation(index, useCamera2);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Gray is forced only while the color effect is on. Otherwise this falls through to the
        // default rather than returning false.
        if (key == KEY_CAMERA_PHOTO_NEED_GRAY) {
            if (PhlMgr.getInst().isOpenColorEffect()) {
                return (T) Boolean.TRUE;
            }
        } else if (key == KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if (key == KEY_POWER_ON_EVENT_DELAY_TIME) {
            // Returns 1000 regardless of defaultValue.
            return (T) Integer.valueOf(1000);
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public void openLED(int ledType, int openType) {
        // Each LED type acts only for one particular openType, and any other pairing is ignored.
        // Types 0 and 5 do nothing.
        switch (ledType) {
            case 0:
                break;
            case 1:
                // The flag check stops a second flasher from starting. The flag is set before the
                // thread starts, so the thread's first loop check sees true.
                if (openType == 2 && !isRedFlashLedOpen) {
                    isRedFlashLedOpen = true;
                    controlRedFlashLed();
                }
                break;
            case 2:
                if (openType == 2 && !isYellowFlashLedOpen) {
                    isYellowFlashLedOpen = true;
                    controlYellowFlashLed();
                }
                break;
            case 3:
                if (openType == 1) {
                    controlLed(GREEN_LED_DEV, true);
                }
                break;
            case 4:
                if (openType == 4) {
                    // With openType 4 the LED is toggled rather than opened, so a second identical
                    // call turns it off.
                    isLaserLedOpen = !isLaserLedOpen;
                    controlLed(LASER_LED_DEV, isLaserLedOpen);
                }
                break;
            case 5:
                break;
            case 6:
                if (openType == 4) {
                    isRedBlueLedOpen = !isRedBlueLedOpen;
                    controlLed(RED_BLUE_LED_DEV, isRedBlueLedOpen);
                }
                break;
            case 7:
                if (openType == 4) {
                    // The manual night-vision toggle is ignored while auto IR runs, because the
                    // polling thread also switches the IR-cut. The toggled state picks night
                    // vision index 1 for on and 2 for off before the event is posted.
                    if (isAutoIROpen) {
                        return;
                    } else {
                        isIRLedOpen = !isIRLedOpen;
                        if (isIRLedOpen) {
                            openIRCUT();
                            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                        } else {
                            closeIRCUT();
                            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                        }
                        EventBusCustom.post(3208);
                    }
                }
                break;
        }
    }

    @Override
    public void closeLED(int ledType) {
        switch (ledType) {
            case 0:
                break;
            case 1:
                // Clearing the flag lets the flasher finish its current cycle. That cycle ends
                // with an off write, so the LED is left off.
                isRedFlashLedOpen = false;
                break;
            case 2:
                isYellowFlashLedOpen = false;
                break;
            case 3:
                controlLed(GREEN_LED_DEV, false);
                break;
            // Types 4 and 6 are not closed here. Laser and red/blue go off only by toggling them
            // in openLED or through exitAppCloseLed.
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // The flag is set before the writes, so the auto-IR loop sees the new state and does not
        // reopen or reclose it.
        isIRLedOpen = true;
        controlLed(IR_LED_DEV, true);
        controlLed(IRCUT_DEV, true);
        PhlMgr.getInst().chooseColorEffect(mContext, true);
    }

    @Override
    public void closeIRCUT() {
        isIRLedOpen = false;
        controlLed(IR_LED_DEV, false);
        controlLed(IRCUT_DEV, false);
        PhlMgr.getInst().chooseColorEffect(mContext, false);
    }

    @Override
    public void openAutoIR() {
        // The guard prevents a second polling thread. The sensor power is switched on before
        // polling starts.
        if (!isAutoIROpen) {
            isAutoIROpen = true;
            controlLed(IR_POWER_DEV, true);
            controlAutoIR();
        }
    }

    @Override
    public void closeAutoIR() {
        // The polling thread exits at its next loop check, after at most one more 300 ms sleep.
        // The IR lamp and filter stay in whatever state they were last set to.
        isAutoIROpen = false;
        controlLed(IR_POWER_DEV, false);
    }

    @Override
    public void exitAppCloseLed() {
        // Only laser and red/blue are reset. Flashing, green and IR state are left unchanged.
        isLaserLedOpen = false;
        isRedBlueLedOpen = false;
        controlLed(LASER_LED_DEV, false);
        controlLed(RED_BLUE_LED_DEV, false);
    }

    private void controlRedFlashLed() {
        Thread redLed = new Thread(()->{
            // Blinks 300 ms on and 300 ms off. An interrupt is caught and the loop continues, so
            // only the flag or a replacement thread ends it.
            while (isRedFlashLedOpen && redFlashThread == Thread.currentThread()) {
                try {
                    controlLed(RED_LED_DEV, true);
                    Thread.sleep(300);
                    controlLed(RED_LED_DEV, false);
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        redFlashThread = redLed;
        redLed.start();
    }

    private void controlYellowFlashLed() {
        Thread yellowLed = new Thread(()->{
            while (isYellowFlashLedOpen && yellowFlashThread == Thread.currentThread()) {
                try {
                    // Yellow is shown by lighting red and green together, using the same files as
                    // the red flasher and the green LED.
                    controlLed(RED_LED_DEV, true);
                    controlLed(GREEN_LED_DEV, true);
                    Thread.sleep(300);
                    controlLed(RED_LED_DEV, false);
                    controlLed(GREEN_LED_DEV, false);
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        });
        yellowFlashThread = yellowLed;
        yellowLed.start();
    }



    /**
     * Each call opens, writes, flushes and closes the file. A failed write is only logged and is
     * not reported to the caller, whose state flag has already changed.
     */
    private void controlLed(String device, boolean openType) {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(device));
            if (openType) {
                // the IR power and IR-cut switches take "1", LEDs take a brightness value
                if (device.equals(IR_POWER_DEV) || device.equals(IRCUT_DEV)) {
                    bufferedWriter.write("1");

                    Log.d(TAG, "打开红外滤光片/ADC光感");
                } else {
                    bufferedWriter.write("255");
                }
            } else {
                bufferedWriter.write("0");
            }
            bufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IO Error:" + e.getMessage());
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the first line of the sensor data file, or an empty string if it cannot be opened or
     * read.
     */
    private String getIRValue() {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(IR_DATA_DEV))) {
            return bufferedReader.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void controlAutoIR() {

        Thread autoIR = new Thread(() -> {
            while (isAutoIROpen && autoIRThread == Thread.currentThread()) {
                String value = getIRValue();
                Log.d(TAG, "value:" + value);
                // Empty readings are skipped. A reading of 10 or lower turns IR on and one of 20
                // or higher turns it off, while 11 to 19 keeps the current state. For example,
                // readings of 8, 15 and 25 give on, still on, then off.
                if (!value.isEmpty()) {
                    int x = Integer.parseInt(value);
                    if (x <= 10) {
                        if (!isIRLedOpen) {
                            openIRCUT();
                        }
                    } else if (x >= 20) {
                        if (isIRLedOpen) {
                            closeIRCUT();
                        }
                    }
                }
                // Polls roughly every 300 ms.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        autoIRThread = autoIR;
        autoIR.start();
    }
}
