/*
 * Device profile for the "K2" model that drives its hardware by writing "1" or "0" strings to
 * device files. init sets the profile flags, registers one side-key broadcast event, opens a
 * serial port and writes "1" to a power node, then starts a poll every second. Each poll reads a
 * little-endian float dose rate from the serial stream and shows it as OSD item 4. Blinking LED
 * patterns run on their own threads or on a single-thread executor, each loop kept alive by a
 * volatile flag. init must run first because it sets mcu, mpu, share and both executors, which
 * every other method uses.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.control.SerialPort;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.tf.service.CustomServiceManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class K2Phl extends IPhl implements ICameraFeature {
    private final String TAG = "K2Phl";
    private final String KEY_ACTION = "android.intent.action.SIDE_KEY_INTENT";
    private MCUApplication mcu;
    private MPUApplication mpu;
    private SharedPreferences share;
    /**
     * Runs the dose-rate poll; created once in init, then shut down and set to null by
     * stopRadiationCheck.
     */
    private ScheduledExecutorService executorService = null;
    /**
     * Runs the red/blue alarm loop; startRedBlueLightEnable replaces it with a new executor each
     * time.
     */
    private ExecutorService ledExec = null;
    private SerialPort mSerialPort = null;
    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;
    private final String DEV_PATH = "/dev/ttyS1";
    private final String DEV_PATH_POWER = "/dev/gnss_module";
    private final String RED_LED_DEV = "/sys/light_if/red";
    private final String GREEN_LED_DEV = "/sys/light_if/green";
    private final String BLUE_LED_DEV = "/sys/light_if/blue";
    private final String IR_CUT_DEV = "/sys/light_if/cam_ir_cut";
    private final String IR_LED_DEV = "/sys/light_if/ir";
    private final String ALS_RAW_DEV = "/sys/light_if/als_raw";
    private final String ALS_HIGH_DEV = "/sys/light_if/als_high_thrd";
    private final String ALS_LOW_DEV = "/sys/light_if/als_low_thrd";
    private final String ALS_VALUE_DEV = "/sys/light_if/als_value";
    private final String FLASH_LED_DEV = "/sys/light_if/torchlight";
    private final String RED_ALARM_LED_DEV = "/sys/light_if/jsd_red";
    private final String BLUE_ALARM_LED_DEV = "/sys/light_if/jsd_blue";

    /**
     * Tracks the IR-cut state so openLED color 7 can toggle it.
     */
    private boolean isOpenIr = false;
    /**
     * Each blink loop runs only while its flag is true and its thread field still points at
     * itself, so a newly started thread makes the older loop exit at its next check.
     */
    private volatile boolean isRedFlashFlag = false;
    private volatile boolean isYellowFlashFlag = false;
    private volatile Thread redFlashThread;
    private volatile Thread yellowFlashThread;

    @Override
    public void init(Context context) {
        // Throws ClassCastException unless the application context is an MCUApplication.
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        share = context.getSharedPreferences(context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
        executorService = Executors.newSingleThreadScheduledExecutor();
        ledExec = Executors.newSingleThreadExecutor();
        // Inherited profile fields are given their K2 values here.
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        onlyStorageSD = true;
        circulatingStorage = false;
        startActivity = 1;
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), KEY_ACTION));
        // The port is opened and the power node set before the poll is scheduled, so the first
        // read, one second later, has a stream.
        initSerialPort();
        controlPower(true);
        startRadiationCheck();
    }

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive comparison with Build.MODEL.
        return Build.MODEL.equals("K2");
    }

    @Override
    public int getCamera1Rotation(int index) {
        // Camera indices 0 and 1 are turned 180 degrees; any other index uses the interface
        // default.
        if (index == 0 || index == 1) return 180;
        return ICameraFeature.super.getCamera1Rotation(index);
    }

    @Override
    public int getCameraPhotoRotation(int index, boolean useCamera2) {
        // 单摄时旋转90度
        if (useCamera2) return 90;
        // Without Camera2, every index gets 180 degrees.
        return 180;
    }

    @Override
    public int getCamera2Rotation(int index) {
        if (index == 0 || index == 1) return 180;
        return ICameraFeature.super.getCamera2Rotation(index);
    }

    @Override
    public boolean needCamera1Mirror(int index) {
        if (index == 1) return true;
        return ICameraFeature.super.needCamera1Mirror(index);
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Photo mirroring is forced on only while the current camera index is 1; otherwise the
        // default applies. IR-cut support is always reported as true.
        if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_MIRROR) {
            if (mcu.getCameraIndex() == 1) {
                return (T) Boolean.TRUE;
            }
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... objects) {
        // Flash requests are handled here: the shared FlashUtils.status flips and goes to the
        // torch node, and true is returned instead of the default result.
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            FlashUtils.status = !FlashUtils.status;
            setFlashLightEnable(FlashUtils.status);
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, objects);
    }

    @Override
    public void openLED(int color, int mode) {
        // Only the listed color and mode pairs act; any other pair is ignored. The flag check
        // keeps openLED(1, 2) twice from starting a second red thread.
        switch (color) {
            case 1:
                if (mode == 2) {
                    if (!isRedFlashFlag) {
                        isRedFlashFlag = true;
                        controlRedFlash();
                    }
                }
                break;
            case 2:
                if (mode == 2) {
                    if (!isYellowFlashFlag) {
                        isYellowFlashFlag = true;
                        controlYellowFlash();
                    }
                }
                break;
            case 3:
                if (mode == 1) {
                    writeFile(GREEN_LED_DEV, "1");
                }
                break;
            // Color 5 with mode 4 is passed on to FlashUtils.
            case 5:
                if (mode == 4) {
                    FlashUtils.getInstance(mcu).setFlashModel();
                }
                break;
            case 6:
                // Color 6 with mode 4 toggles the alarm. Toggling off only clears the flag, so the
                // loop ends after its current 400 ms cycle.
                if (mode == 4) {
                    isRedBlueLightOpen = !isRedBlueLightOpen;
                    if (isRedBlueLightOpen) startRedBlueLightEnable();
                }
                break;
            case 7:
                if (mode == 4) {
                    // Color 7 with mode 4 toggles the IR cut. It stores night-vision index 1 when
                    // turning on and 2 when turning off, then posts event 3208.
                    if (isOpenIr) {
                        closeIRCUT();
                        mpu.getMpuShareDate().setNightVisionIndex(2);
                    } else {
                        openIRCUT();
                        mpu.getMpuShareDate().setNightVisionIndex(1);
                    }
                    EventBusCustom.post(3208);
                }
                break;
        }
    }

    @Override
    public void closeLED(int color) {
        // For colors 1 and 2 only the flag is cleared. Each loop finishes its cycle, which ends
        // with an "0" write, so the LED is left off.
        switch (color) {
            case 1:
                isRedFlashFlag = false;
                break;
            case 2:
                isYellowFlashFlag = false;
                break;
            case 3:
                writeFile(GREEN_LED_DEV, "0");
                break;
        }
    }

    @Override
    public void openAutoIR() {
    }

    @Override
    public void closeAutoIR() {
    }

    @Override
    public void openIRCUT() {
        // The flag is set first, then the IR-cut and IR LED nodes are written, then the camera
        // mode broadcast and the color effect follow.
        isOpenIr = true;
        writeFile(IR_CUT_DEV, "1");
        writeFile(IR_LED_DEV, "1");
        setCameraBWMode(true);
        PhlMgr.getInst().setOpenColorEffect(true);
    }

    @Override
    public void closeIRCUT() {
        isOpenIr = false;
        writeFile(IR_CUT_DEV, "0");
        writeFile(IR_LED_DEV, "0");
        setCameraBWMode(false);
        PhlMgr.getInst().setOpenColorEffect(false);
    }

    @Override
    public void exitAppCloseLed() {
        // Alarm blinking stops, the poll stops and the power node goes to "0", then the torch is
        // turned off.
        closeRedBlueLight();
        stopRadiationCheck();
        writeFile(FLASH_LED_DEV, "0");
    }

    @Override
    public void defaultVideoOsdConfig() {
        // Base defaults are applied first. Then item 4, the item the dose-rate poll fills, is
        // enabled with empty text at font size 25.
        super.defaultVideoOsdConfig();

        mpu.getMpuShareDate().setOsdVideoTextSizeEdit(25);
        mpu.getOSDConfig().stItem[4].szRenderText = "";
        mpu.getOSDConfig().stItem[4].iEnable = 1;
        mpu.getOSDConfig().iFontSize = 25;
    }

    private void setCameraBWMode(boolean isOpen) {
        Intent intent = new Intent();
        intent.setAction("com.android.intent.action.Cust_Interface");
        intent.putExtra("cust_interface_action", "setCameraBWMode");
        // The data extra is "on" for black-and-white and "off" to return to color.
        intent.putExtra("cust_interface_data", (isOpen ? "on" : "off"));
        mcu.sendBroadcast(intent);
    }

    /**
     * Each call opens the file, overwrites it (FileWriter truncates), flushes and closes it. An
     * IOException is logged and swallowed, so callers never see a failure.
     */
    private void writeFile(String filePath, String value) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {
            writer.write(value);
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "controlPower error:" + e.getMessage());
        }
    }

    private void controlRedFlash() {
        redFlashThread = new Thread(() -> {
            // The identity check lets a replacement thread end this loop even while the flag stays
            // true.
            while (isRedFlashFlag && redFlashThread == Thread.currentThread()) {
                writeFile(RED_LED_DEV, "1");
                SystemClock.sleep(300);
                writeFile(RED_LED_DEV, "0");
                SystemClock.sleep(300);
            }
        });
        redFlashThread.start();
    }

    private void controlYellowFlash() {
        yellowFlashThread = new Thread(() -> {
            while (isYellowFlashFlag && yellowFlashThread == Thread.currentThread()) {
                // Yellow comes from driving green and red together: 300 ms on, 300 ms off.
                writeFile(GREEN_LED_DEV, "1");
                writeFile(RED_LED_DEV, "1");
                SystemClock.sleep(300);
                writeFile(GREEN_LED_DEV, "0");
                writeFile(RED_LED_DEV, "0");
                SystemClock.sleep(300);
            }
        });
        yellowFlashThread.start();
    }

    private void controlPower(boolean isOpen) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(DEV_PATH_POWER))) {
            writer.write(isOpen ? "1" : "0");
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "controlPower error:" + e.getMessage());
        }
    }


    private void initSerialPort() {
        // Opens the port only once. On IOException the stream fields stay null and the method
        // returns.
        if (mSerialPort == null) {
            try {
                mSerialPort = new SerialPort(new File(DEV_PATH), 115200, 0);
            } catch (IOException e) {
                Log.e(TAG, "init mSerialPort error:" + e.getMessage());
                return;
            }
            mInputStream = mSerialPort.getInputStream();
            mOutputStream = mSerialPort.getOutputStream();
        }
    }


    private void startRadiationCheck() {
        // The first run is after 1 s, and each later run starts 1 s after the previous one ends,
        // so a blocking read stretches the interval.
        executorService.scheduleWithFixedDelay(() -> {
            try {
                byte[] buf = new byte[1024];
                int len = mInputStream.read(buf);
                // Frames shorter than 7 bytes are dropped; bytes 3 to 6 hold the float.
                if (len < 7) return;
                byte[] validData = Arrays.copyOfRange(buf, 0, len);
                Log.d(TAG, "origin hex:" + bytesToHex(validData));
                float value = ByteBuffer.wrap(validData, 3, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                Log.d(TAG, "doseRate:" + value);
                String unit = "μSv/h";
                String doseRate;
                // Negative values or values above 1,000,000 show "NaN" with no unit. Values below
                // 1000 show three decimals in μSv/h, e.g. 0.1234 gives "0.123μSv/h". Larger values
                // are divided by 1000, so 2500 gives "2.500mSv/h". A NaN float passes the first
                // test and reaches the μSv/h branch.
                if (value < 0 || value > 1000000) {
                    doseRate = "NaN";
                    unit = "";
                } else if (!(value >= 1000f)) {
                    doseRate = String.format("%.3f", value);
                } else {
                    value = value / 1000f;
                    unit = "mSv/h";
                    doseRate = String.format("%.3f", value);
                }
                // Stored language "0" or "1" picks the Chinese label; the default "-1" or any
                // other value picks English.
                String language = share.getString(mcu.getString(R.string.KeyLanguage), "-1");
                boolean isChinese = "0".equals(language) || "1".equals(language);
                String osdStr = (isChinese ? "剂量率：" : "dose rate：") + doseRate + unit;
                // The OSD is rebuilt only when the text changes, not on every poll.
                if (!mpu.getOSDConfig().stItem[4].szRenderText.equals(osdStr)) {
                    mpu.getOSDConfig().stItem[4].szRenderText = osdStr;
                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                }
            } catch (IOException e) {
                Log.e(TAG, "startRadiationCheck error:" + e.getMessage());
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    private void stopRadiationCheck() {
        // The guard skips the shutdown on a repeated call, but the power node is written "0" on
        // every call.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
            executorService = null;
        }
        controlPower(false);
    }

    private String bytesToHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two lowercase hex digits per byte, so {0x0A, 0xFF} gives "0aff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * 手电筒控制
     */
    public void setFlashLightEnable(boolean flag) {
        writeFile(FLASH_LED_DEV, flag ? "1" : "0");
        // Event 3141 carries the new torch state.
        EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{flag}));
    }

    private void startRedBlueLightEnable() {
        // shutdownNow interrupts the previous loop, which ends at its next check: SystemClock.sleep
        // keeps the interrupt status set.
        if (ledExec != null && !ledExec.isShutdown()) {
            ledExec.shutdownNow();
            ledExec = null;
        }
        ledExec = Executors.newSingleThreadExecutor();
        ledExec.execute(new Runnable() {
            @Override
            public void run() {
                // One cycle is red for 200 ms, then blue for 200 ms.
                while (isRedBlueLightOpen && !Thread.currentThread().isInterrupted()) {
                    writeFile(RED_ALARM_LED_DEV, "1");
                    SystemClock.sleep(200);
                    writeFile(RED_ALARM_LED_DEV, "0");

                    writeFile(BLUE_ALARM_LED_DEV, "1");
                    SystemClock.sleep(200);
                    writeFile(BLUE_ALARM_LED_DEV, "0");
                }
            }
        });
    }

    private void closeRedBlueLight() {
        // 结束闪烁循环
        isRedBlueLightOpen = false;
        // After the flag is cleared the executor is stopped, and both alarm nodes are written "0"
        // directly instead of waiting for the loop.
        if (ledExec != null && !ledExec.isShutdown()) {
            ledExec.shutdownNow();
            ledExec = null;
        }
        writeFile(RED_ALARM_LED_DEV, "0");
        writeFile(BLUE_ALARM_LED_DEV, "0");
    }

    /**
     * Volatile because the executor thread reads it while openLED and closeRedBlueLight write it.
     */
    private volatile boolean isRedBlueLightOpen = false;

    @Override
    public String getUniqueCode() {
        try {
            CustomServiceManager csm = (CustomServiceManager) mcu.getSystemService("custom_service");
            if (csm != null) {
                String imei = csm.getDeviceImei();
                // Takes the digits after "IMEI 1:" from the service's text. A missing service, no
                // match or any exception gives "".
                Pattern pattern = Pattern.compile("IMEI 1:\\s*(\\d+)");
                Matcher matcher = pattern.matcher(imei);
                if (matcher.find()) {
                    return Objects.requireNonNull(matcher.group(1)).trim();
                }
            }
        } catch (Exception e) {
            Log.e("K2Phl", "getUniqueCode error", e);
        }
        return "";
    }
}
