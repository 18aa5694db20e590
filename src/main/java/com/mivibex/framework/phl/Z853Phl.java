/*
 * Drives the Z853 device's peripherals: camera orientation and feature values, key interception,
 * LEDs, laser, torch and the IR-CUT filter. It controls them by writing "1" or "0" to files under
 * /sys/light_if and reading the ambient light value from that same directory. Blinking LEDs and
 * automatic IR-CUT each run on a worker thread. The worker loops on a volatile flag and stops once
 * that flag is cleared or its thread field points to a newer worker. openLED, closeLED, openAutoIR
 * and closeAutoIR set and clear those flags, and openIRCUT and closeIRCUT keep isOpenIrFlag in
 * step with the hardware.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class Z853Phl extends IPhl implements ICameraFeature, IOtherFeature {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    private Context context;
    private MCUApplication mcu;
    /**
     * Registered in init together with SystemAction "sys.customized" as the one broadcast event of
     * this device.
     */
    private final String Z853_ACTION = "android.intent.action.SIDE_KEY_INTENT";

    /**
     * Each device path is written by writeFile with "1" for on and "0" for off.
     */
    private final String RED_LED_DEV = "/sys/light_if/red";
    private final String GREEN_LED_DEV = "/sys/light_if/green";

    private final String BLUE_LED_DEV = "/sys/light_if/blue";

    private final String IR_CUT_DEV = "/sys/light_if/cam_ir_cut";
    private final String IR_CUT_LED_DEV = "/sys/light_if/ir";
    /**
     * Read only by the auto IR worker, which treats "1" as bright and "0" as dark.
     */
    private final String IR_CURRENT_VALUE = "/sys/light_if/als_value";

    private final String LASER_LED_DEV = "/sys/light_if/laser";
    private final String FLASH_LIGHT_DEV = "/sys/light_if/torchlight";


    /**
     * These flags are written by caller threads and read by the worker loops; volatile lets a loop
     * see a change made on another thread.
     */
    private volatile boolean isOpenLaserFlag = false;
    private volatile boolean isOpenIrFlag = false;
    private volatile boolean isOpenRedFlashFlag = false;
    private volatile boolean isOpenYellowFlashFlag = false;
    private volatile boolean isAutoIRCUTRunning = false;
    /**
     * Each worker compares itself with its field on every pass, so assigning a newer thread makes
     * the older loop end.
     */
    private volatile Thread redFlashThread;
    private volatile Thread yellowFlashThread;
    private volatile Thread autoIRThread;

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive match on the model string.
        return Build.MODEL.equals("Z853");
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the application object is not an MCUApplication,
        // so init must run with such a context.
        mcu = (MCUApplication) context.getApplicationContext();
        this.pttHdxEnable = true;
        this.displayScale = "4/3";
        this.floatingFunction = false;
        this.startActivity = 1;
        this.mBcstEvents = new ArrayList<>();
        this.mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), Z853_ACTION));
    }

    @Override
    public int getCamera1Rotation(int cameraId) {
        // Ids other than 0 and 1 fall back to the interface default; id 1 differs between Camera1
        // (270) and Camera2 (90).
        if (cameraId == 0) {
            return 180;
        }
        if (cameraId == 1) {
            return 270;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraId);
    }

    @Override
    public int getCamera2Rotation(int cameraId) {
        if (cameraId == 0) {
            return 180;
        }
        if (cameraId == 1) {
            return 90;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraId);
    }

    @Override
    public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
        // Still-photo rotation differs from preview: with Camera2, id 0 gives 90 here but 180 in
        // getCamera2Rotation.
        if (useCamera2) {
            if (cameraId == 0) {
                return 90;
            }
            if (cameraId == 1) {
                return 180;
            }
        } else {
            if (cameraId == 0) {
                return 180;
            }
            if (cameraId == 1) {
                return 270;
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraId, useCamera2);
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Keys are compared by identity. For KEY_CAMERA_PHOTO_NEED_GRAY, true is returned only
        // while the color effect is on; otherwise the chain falls through to the default with
        // defaultValue.
        if (key == ICameraFeature.KEY_CAM1_BASE_ZOOM) {
            return (T) Integer.valueOf(5);
        }
        if (key == ICameraFeature.KEY_CAM2_BASE_ZOOM) {
            return (T) Integer.valueOf(15);
        }
        if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
            if (PhlMgr.getInst().isOpenColorEffect()) {
                return (T) Boolean.valueOf(true);
            }
        }
        else if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(180);
        }
        else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.valueOf(true);
        }
        else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.valueOf(true);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... param) {
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            // Toggles the shared FlashUtils.status and drives the torch from it. For example,
            // false becomes true, "1" is written and 3141 is posted with true. Returning true
            // reports the action as handled.
            FlashUtils.status = !FlashUtils.status;
            controlFlashlight(FlashUtils.status);
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, param);
    }

    @Override
    public boolean isInterceptSystemKeyFunction(MPUApplication app, KeyEvent event) {
        // Volume-down is always intercepted; every other key defers to the default.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        else {
            return IOtherFeature.super.isInterceptSystemKeyFunction(app, event);
        }
    }

    @Override
    public void openLED(int ledType, int color) {
        // Only the listed type and color pairs act; any other pair does nothing. For types 1 and
        // 2, the flag guard keeps a second blink thread from starting while one is running.
        switch (ledType) {
            case 1:
                if (color == 2 && !isOpenRedFlashFlag) {
                    isOpenRedFlashFlag = true;
                    controlRedFlashLed();
                }
                break;
            case 2:
                if (color == 2 && !isOpenYellowFlashFlag) {
                    isOpenYellowFlashFlag = true;
                    controlYellowFlashLed();
                }
                break;
            case 3:
                if (color == 1) {
                    writeFile(GREEN_LED_DEV, "1");
                }
                break;
            case 4:
                if (color == 4) {
                    // Each call with color 4 flips the laser, so two calls leave it as it was.
                    isOpenLaserFlag = !isOpenLaserFlag;
                    if (isOpenLaserFlag) {
                        writeFile(LASER_LED_DEV, "1");
                    }
                    else {
                        writeFile(LASER_LED_DEV, "0");
                    }
                }
                break;
            case 5:
                if (color == 4) {
                    FlashUtils.getInstance(context).setFlashModel();
                }
                break;
            case 7:
                if (color == 4) {
                    // Manual IR toggling is ignored while auto IR runs. Otherwise the night vision
                    // index becomes 1 when IR turns on and 2 when it turns off, and 3208 is posted
                    // after either.
                    if (isAutoIRCUTRunning) {
                        return;
                    }
                    if (!isOpenIrFlag) {
                        openIRCUT();
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                    }
                    else {
                        closeIRCUT();
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                    }
                    EventBusCustom.post(3208);
                }
                break;
        }
    }

    @Override
    public void closeLED(int ledType) {
        // Clearing a blink flag does not stop its thread at once; the loop ends at its next check.
        // Only types 1 to 3 are handled here.
        switch (ledType) {
            case 1:
                isOpenRedFlashFlag = false;
                break;
            case 2:
                isOpenYellowFlashFlag = false;
                break;
            case 3:
                writeFile(GREEN_LED_DEV, "0");
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // The flag is set before the device writes, so the auto worker sees the new state.
        // Monochrome goes through the color effect when Camera2 is in use, otherwise through
        // CameraHolder.
        this.isOpenIrFlag = true;
        writeFile(IR_CUT_DEV, "1");
        writeFile(IR_CUT_LED_DEV, "1");
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            PhlMgr.getInst().chooseColorEffect(context, true);
        }
        else {
            CameraHolder.getCameraHolder(context).setModeMono(true);
        }
    }

    @Override
    public void closeIRCUT() {
        this.isOpenIrFlag = false;
        writeFile(IR_CUT_DEV, "0");
        writeFile(IR_CUT_LED_DEV, "0");
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            PhlMgr.getInst().chooseColorEffect(context, false);
        }
        else {
            CameraHolder.getCameraHolder(context).setModeMono(false);
        }
    }

    @Override
    public void openAutoIR() {
        // The flag must be true before the thread starts, or the loop condition fails on its first
        // check. A second call starts a new worker, and the older one exits without closing IR-CUT
        // because its final identity check fails.
        isAutoIRCUTRunning = true;
        controlAutoIR();
    }

    @Override
    public void closeAutoIR() {
        // Only clears the flag. The worker notices on its next pass and then turns IR-CUT off if
        // it is on.
        isAutoIRCUTRunning = false;
    }

    @Override
    public void exitAppCloseLed() {
        // Clearing the laser flag means the next ledType 4 call turns the laser on.
        // controlFlashlight(false) also posts 3141 with false.
        isOpenLaserFlag = false;
        controlFlashlight(false);
        writeFile(LASER_LED_DEV, "0");
    }


    /**
     * Opens, writes, flushes and closes on each call. IOExceptions are printed and not rethrown,
     * so callers cannot tell whether the device changed.
     */
    private void writeFile(String dev, String value) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(dev));
            bw.write(value);
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns only the first line. It returns "" when the file cannot be opened and null when the
     * file is empty, because readLine returns null at end of stream.
     */
    private String readFile(String dev) {
        BufferedReader br = null;
        String content = "";
        try {
            br = new BufferedReader(new FileReader(dev));
            content = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    private void controlRedFlashLed() {
        // If openLED(1) runs again after closeLED(1), a new thread replaces this field, and the
        // old loop exits on its identity check.
        redFlashThread = new Thread(() -> {
            // The flag is checked only between full on/off cycles. After closeLED(1) the LED can
            // finish one more cycle of up to 1 s, and the last write is "0".
            while (isOpenRedFlashFlag && redFlashThread == Thread.currentThread()) {
                try {
                    writeFile(RED_LED_DEV, "1");
                    Thread.sleep(500);
                    writeFile(RED_LED_DEV, "0");
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        redFlashThread.start();
    }

    private void controlYellowFlashLed() {
        yellowFlashThread = new Thread(() -> {
            // Yellow is produced by lighting green and red together on the same 500 ms on, 500 ms
            // off cycle. An interrupt is printed and the loop carries on.
            while (isOpenYellowFlashFlag && yellowFlashThread == Thread.currentThread()) {
                try {
                    writeFile(GREEN_LED_DEV, "1");
                    writeFile(RED_LED_DEV, "1");
                    Thread.sleep(500);
                    writeFile(GREEN_LED_DEV, "0");
                    writeFile(RED_LED_DEV, "0");
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        yellowFlashThread.start();
    }

    private void controlAutoIR() {
        autoIRThread = new Thread(() -> {
            // Follow the ambient light sensor: "1" means bright, "0" means dark
            while (isAutoIRCUTRunning && autoIRThread == Thread.currentThread()) {
                String value = readFile(IR_CURRENT_VALUE);
                if (TextUtils.isEmpty(value)) {
                    // A null or empty sensor read is skipped and the sensor is read again, so
                    // IR-CUT keeps its current state. isAutoIRCUTRunning stays true, so
                    // manual toggling through ledType 7 stays blocked until closeAutoIR.
                    continue;
                }
                Log.d(TAG, "ir value:" + value);
                // "1" turns IR-CUT off only if it is on, and "0" turns it on only if it is off, so
                // a steady reading writes nothing. Any other value is logged and ignored.
                if (value.equals("1") && isOpenIrFlag) {
                    closeIRCUT();
                    continue;
                } else if (value.equals("0") && !isOpenIrFlag) {
                    openIRCUT();
                }
            }
            // This is reached once closeAutoIR clears the flag, or a newer auto thread replaces
            // this one. Closing auto mode then always leaves IR-CUT off.
            if (isOpenIrFlag && autoIRThread == Thread.currentThread()) {
                closeIRCUT();
            }
        });
        autoIRThread.start();
    }

    public void controlFlashlight(boolean status){
        if(status){
            writeFile(FLASH_LIGHT_DEV, "1");
        }else {
            writeFile(FLASH_LIGHT_DEV, "0");
        }
        // Posts 3141 with the new status on the default EventBus after the write, whether the
        // write succeeded or not.
        EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{status}));
    }

}
