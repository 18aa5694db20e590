/*
 * Implements the L610 model's peripheral layer and answers the camera, UI and other feature hooks
 * with values for this device. Lights, IR cut and torch are driven by writing "1" or "0" to sysfs
 * files, mostly on a shared thread pool. Flashing and blinking run as loops that watch volatile
 * flags, so the open and close calls only flip state. For the red, yellow and auto IR loops, a
 * fresh token object lets a newer loop retire an older one. init schedules pressure sensing,
 * temperature polling and an OSD refresher; the refresher prints whichever of pressure and
 * temperature is not Float.MIN_VALUE into OSD item 4.
 */
package com.mivibex.framework.phl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.common.TTSManager;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.ym.service.CustomServiceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Feature lookups not handled here fall through to the interface defaults.
 */
public class L610Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    /**
     * The eight UP/DOWN actions are the ones init registers as broadcast events; the two
     * long_press actions are not in that list.
     */
    public static final String PTT_UP = "android.intent.action.PTT.up";
    public static final String PTT_DOWN = "android.intent.action.PTT.down";
    public static final String VIDEO_UP = "android.intent.action.VIDEO.up";
    public static final String VIDEO_DOWN = "android.intent.action.VIDEO.down";
    public static final String SOS_UP = "android.intent.action.SOS.up";
    public static final String SOS_DOWN = "android.intent.action.SOS.down";
    public static final String SNAPSHOT_UP = "android.intent.action.CAMERA.up";
    public static final String SNAPSHOT_DOWN = "android.intent.action.CAMERA.down";
    public static final String SNAPSHOT_LONG_PRESS = "android.intent.action.CAMERA.long_press";
    public static final String VIDEO_LONG_PRESS = "android.intent.action.VIDEO.long_press";
    private final String TAG = "L610Phl";
    /**
     * Float.MIN_VALUE means "no reading". The sensor listener and the temperature poller write
     * these fields, and startUpdateOsd leaves out any field that equals it.
     */
    private float pressure = Float.MIN_VALUE;
    private float temperature = Float.MIN_VALUE;
    /**
     * Each path is a switch file that writeFile sets to "1" or "0". ALS_RAW_PATH is only read, by
     * the auto IR loop.
     */
    private final String RED_LED_PATH = "/sys/light_if/red";
    private final String GREEN_LED_PATH = "/sys/light_if/green";
    private final String YELLOW_LED_PATH = "/sys/light_if/yellow";
    private final String IR_LED_PATH = "/sys/light_if/ir";
    private final String IR_CUT_PATH = "/sys/light_if/cam_ir_cut";
    private final String FLASH_LIGHT_PATH = "/sys/bundle_if/torchled";
    private final String FLASH_LIGHT_LEVEL_PATH = "/sys/bundle_if/torchlevel";
    private final String ALS_RAW_PATH = "/sys/light_if/als_raw";
    private final String ALS_HIGH_THRESHOLD_PATH = "/sys/light_if/als_high_thrd";
    private final String ALS_LOW_THRESHOLD_PATH = "/sys/light_if/als_low_thrd";

    /**
     * Its first line is parsed as a float by startReadTemperature.
     */
    private final String TEMP_SENSOR_VALUE_PATH = "/dev/gxt_temp_sensor";

    private final String RED_ALARM_LIGHT_PATH = "/sys/light_if/jsd_red";
    private final String BLUE_ALARM_LIGHT_PATH = "/sys/light_if/jsd_blue";
    private final String SOS_LIGHT_PATH = "/sys/bundle_if/sosled";
    /**
     * Shared by one-shot file writes and every long-running loop. The temperature loop holds one
     * thread for good, and each running light or auto IR loop holds another.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(10);
    /**
     * A single thread runs only the OSD refresh task.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    private MCUApplication mcu;
    private MPUApplication mpu;

    /**
     * Volatile because pool threads read these flags in their loop conditions while caller threads
     * change them.
     */
    private volatile boolean isRedLedFlashOpen = false;
    private volatile boolean isYellowLedFlashOpen = false;
    private volatile boolean isIrCutOpen = false;
    private volatile boolean isAutoIrOpen = false;
    private volatile boolean isAlarmLightOpen = false;
    private volatile boolean isSOSLightOpen = false;
    /**
     * Set by compareAndSet before the alarm or SOS loop is submitted, so at most one loop of each
     * kind runs at a time.
     */
    private final AtomicBoolean alarmLoopRunning = new AtomicBoolean(false);
    private final AtomicBoolean sosLoopRunning = new AtomicBoolean(false);
    /**
     * Each control call stores a new object here before submitting its loop. A loop whose captured
     * token no longer matches exits at its next check.
     */
    private volatile Object redLedFlashToken;
    private volatile Object yellowLedFlashToken;
    private volatile Object autoIrToken;

    private SensorManager sensorManager;

    @Override
    public void init(Context context) {
        // The application context must be an MCUApplication, or this cast throws.
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        sensorManager = (SensorManager) mcu.getSystemService(Context.SENSOR_SERVICE);

        // Sets configuration fields inherited from IPhl.
        pttHdxEnable = true;
        floatingFunction = false;
        startActivity = 1;
        circulatingStorage = false;

        // All eight button actions are registered under the same "sys.customized" system action.
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SNAPSHOT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SNAPSHOT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"),PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"),PTT_UP));

        // Runs 3 s later on the main looper. Each init call starts another temperature loop and
        // another OSD schedule, so init should run once.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            registerPressureSensor();
            startReadTemperature();
            startUpdateOsd();
        }, 3 * 1000);
    }

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("L610");
    }

    @Override
    public void openLED(int type, int level) {
        // Type codes: 1 red flash, 2 yellow flash, 3 green on, 4 SOS toggle, 5 FlashUtils mode, 6
        // alarm toggle, 7 IR cut toggle. level is not read, and other types do nothing.
        switch (type) {
            case 1:
                // A repeat open while flashing returns early, so it does not start a second loop.
                if (isRedLedFlashOpen)
                    return;
                isRedLedFlashOpen = true;
                controlRedLedFlash();
                break;
            case 2:
                if (isYellowLedFlashOpen)
                    return;
                isYellowLedFlashOpen = true;
                controlYellowLedFlash();
                break;
            case 3:
                executorService.execute(() -> writeFile(GREEN_LED_PATH, "1"));
                break;
            case 4:
                // Types 4 and 6 toggle: a second openLED turns them off, because closeLED has no
                // case for them. The loop stops after finishing its current cycle.
                isSOSLightOpen = !isSOSLightOpen;
                if (isSOSLightOpen) {
                    controlSOSLightOpen();
                }
                // The spoken text announces whether the light was switched on or off.
                TTSManager.speak(mcu, isSOSLightOpen ? "开启搜救灯" : "关闭搜救灯");
                break;
            case 5:
                FlashUtils.getInstance(mcu).setFlashModel();
                break;
            case 6:
                isAlarmLightOpen = !isAlarmLightOpen;
                if (isAlarmLightOpen) {
                    controlAlarmLight();
                }
                TTSManager.speak(mcu, isAlarmLightOpen ? "开启警示灯" : "关闭警示灯");
                break;
            case 7:
                // Manual toggling is refused while auto IR runs, so the IR cut state has a single
                // owner.
                if (isAutoIrOpen)
                    return;
                if (isIrCutOpen) {
                    closeIRCUT();
                    // The night vision index becomes 2 after closing and 1 after opening. The 3208
                    // event is posted after either change.
                    mpu.getMpuShareDate().setNightVisionIndex(2);
                } else {
                    openIRCUT();
                    mpu.getMpuShareDate().setNightVisionIndex(1);
                }
                EventBusCustom.post(3208);
                break;
        }
    }

    @Override
    public void closeLED(int type) {
        // Types 1 and 2 only clear the flag. The loop finishes its cycle, which ends with an off
        // write, so the LED is off within about 600 ms. Types other than 1–3 are ignored.
        switch (type) {
            case 1:
                isRedLedFlashOpen = false;
                break;
            case 2:
                isYellowLedFlashOpen = false;
                break;
            case 3:
                executorService.execute(() -> writeFile(GREEN_LED_PATH, "0"));
        }
    }

    @Override
    public void openIRCUT() {
        // The flag is set at once on the caller's thread, but both writes happen later as one pool
        // task, so the IR LED is always written before the cut filter.
        isIrCutOpen = true;
        executorService.execute(() -> {
            writeFile(IR_LED_PATH, "1");
            writeFile(IR_CUT_PATH, "1");
        });

        // The shared setting picks between the Camera2 proxy and the legacy camera holder. IR on
        // switches the camera to mono and turns on the color effect flag.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().setModeMono(true);
        } else {
            CameraHolder cameraHolder = CameraHolder.getCameraHolder(mcu);
            cameraHolder.setModeMono(true);
        }
        PhlMgr.getInst().setOpenColorEffect(true);
    }

    @Override
    public void closeIRCUT() {
        isIrCutOpen = false;
        executorService.execute(() -> {
            writeFile(IR_LED_PATH, "0");
            writeFile(IR_CUT_PATH, "0");
        });

        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().setModeMono(false);
        } else {
            CameraHolder cameraHolder = CameraHolder.getCameraHolder(mcu);
            cameraHolder.setModeMono(false);
        }
        PhlMgr.getInst().setOpenColorEffect(false);
    }

    @Override
    public void openAutoIR() {
        // Idempotent: the loop starts only on the false-to-true transition.
        if (!isAutoIrOpen) {
            isAutoIrOpen = true;
            controlAutoIr();
        }
    }

    @Override
    public void closeAutoIR() {
        // The loop exits at its next check and leaves the IR cut in whatever state it last set.
        isAutoIrOpen = false;
    }

    @Override
    public void exitAppCloseLed() {
        // Only the pressure listener is removed here. Light loops, auto IR and temperature polling
        // are not stopped by this call.
        unregisterPressureSensor();
    }

    @Override
    public void defaultVideoOsdConfig() {
        // Item 4 is the slot startUpdateOsd fills. It starts empty, so while neither reading is
        // available the refresher finds the text unchanged and skips initOSD.
        mpu.getOSDConfig().stItem[4].szRenderText = "";
        mpu.getOSDConfig().stItem[4].iEnable = 1;
        mpu.getOSDConfig().stItem[4].iScaleY = 65;
    }

    @Override
    public int getSixPalaceGideCol(Activity ui) {
        // The grid is 2 × 2 for every activity.
        return 2;
    }

    @Override
    public int getSixPalaceGridRow(Activity ui) {
        return 2;
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... args) {
        // The torch toggles the static FlashUtils.status, then writes the torch file and posts
        // event 3141 carrying the new state. Returning true marks the action as handled.
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            FlashUtils.status = !FlashUtils.status;
            executorService.execute(() ->
                    writeFile(FLASH_LIGHT_PATH, FlashUtils.status ? "1" : "0"));
            EventBus.getDefault().post(
                    new EventBusMessage(3141, new Object[]{FlashUtils.status}));
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, args);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        if (action == IOtherFeature.Action.CUSTOM_DEVICE_INFO_LONG_CLICK) {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an Activity.
            final Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mcu.startActivity(intent);
            return true;
        }
        return IOtherFeature.super.interceptOtherAction(action, args);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) {
        // Keys are compared by identity against the interface constants. The casts are unchecked
        // and rely on each key's declared type being Boolean.
        if (key == KEY_SUPPORT_IRCUT
                || key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_CAMERA_PHOTO_NEED_GRAY) {
            // Gray photos follow the current IR cut state.
            return (T) Boolean.valueOf(isIrCutOpen);
        } else if (key == KEY_CAM2_SUPPORT_4K) {
            return (T) Boolean.FALSE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, def);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T def) {
        if (key == KEY_SUPPORT_SHOW_PRESSURE_AND_TEMPERATURE) {
            return (T) Boolean.TRUE;
        }
        return IUIFeature.super.getUIGlobalFeature(key, def);
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // Only camera 0 with Camera2 in use gets 270. Every other case uses the default
        // rotation.
        if (useCamera2 && cameraIndex == 0) {
            return 270;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    /**
     * An IOException is rethrown as a RuntimeException. Inside a pool task this ends the task, so
     * a loop that hits it stops.
     */
    private void writeFile(String path, String content) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns only the first line, or null for an empty file. An IOException is rethrown as a
     * RuntimeException.
     */
    private String readFile(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void controlRedLedFlash() {
        // The token is replaced before the new loop starts. If the LED is closed and reopened
        // within 600 ms, the old loop sees the new token and exits, so two loops do not overlap.
        Object token = redLedFlashToken = new Object();
        executorService.execute(() -> {
            // The loop runs until closeLED clears the flag or a newer loop takes over: 300 ms on,
            // 300 ms off, a 600 ms period.
            while (isRedLedFlashOpen && token == redLedFlashToken) {
                writeFile(RED_LED_PATH, "1");
                SystemClock.sleep(300);
                writeFile(RED_LED_PATH, "0");
                SystemClock.sleep(300);
            }
        });
    }

    private void controlYellowLedFlash() {
        Object token = yellowLedFlashToken = new Object();
        executorService.execute(() -> {
            // Same pattern and timing as the red LED loop, with its own flag and token.
            while (isYellowLedFlashOpen && token == yellowLedFlashToken) {
                writeFile(YELLOW_LED_PATH, "1");
                SystemClock.sleep(300);
                writeFile(YELLOW_LED_PATH, "0");
                SystemClock.sleep(300);
            }
        });
    }

    private void controlAutoIr() {
        Object token = autoIrToken = new Object();
        executorService.execute(() -> {
            // Uses hysteresis on the raw ambient light value. At 10 or below the IR cut opens, at
            // 30 or above it closes, and 11–29 keeps the current state. For example, 20 after dark
            // leaves IR on.
            while (isAutoIrOpen && token == autoIrToken) {
                // Skip sampling while no camera is open
                if ((mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() <= 0)
                        ||
                        (!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mcu).getCount() <= 0)) {
                    SystemClock.sleep(2000);
                    continue;
                }
                // A failed read counts as an empty reading, so the sensor is read again in 1 s.
                String valueStr;
                try {
                    valueStr = readFile(ALS_RAW_PATH);
                } catch (RuntimeException e) {
                    valueStr = null;
                }
                if (TextUtils.isEmpty(valueStr)) {
                    SystemClock.sleep(1000);
                    continue;
                }
                try {
                    // Non-numeric text is logged, and the loop still waits 500 ms before the next
                    // sample.
                    int value = Integer.parseInt(valueStr);
                    if (value <= 10 && !isIrCutOpen) {
                        openIRCUT();
                    } else if (value >= 30 && isIrCutOpen) {
                        closeIRCUT();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SystemClock.sleep(500);
            }
        });
    }

    private void controlAlarmLight() {
        // A call made while a loop is already running returns here without doing anything.
        if (!alarmLoopRunning.compareAndSet(false, true))
            return;
        executorService.execute(() -> {
            try {
                // One cycle is blue double blink, red, blue, red, with 100 ms flashes. The sleeps
                // add up to 3800 ms per cycle.
                while (isAlarmLightOpen) {
                    writeFile(BLUE_ALARM_LIGHT_PATH, "1");
                    SystemClock.sleep(100);
                    writeFile(BLUE_ALARM_LIGHT_PATH, "0");
                    SystemClock.sleep(100);
                    writeFile(BLUE_ALARM_LIGHT_PATH, "1");
                    SystemClock.sleep(100);
                    writeFile(BLUE_ALARM_LIGHT_PATH, "0");
                    SystemClock.sleep(800);
                    writeFile(RED_ALARM_LIGHT_PATH, "1");
                    SystemClock.sleep(100);
                    writeFile(RED_ALARM_LIGHT_PATH, "0");
                    SystemClock.sleep(800);
                    writeFile(BLUE_ALARM_LIGHT_PATH, "1");
                    SystemClock.sleep(100);
                    writeFile(BLUE_ALARM_LIGHT_PATH, "0");
                    SystemClock.sleep(800);
                    writeFile(RED_ALARM_LIGHT_PATH, "1");
                    SystemClock.sleep(100);
                    writeFile(RED_ALARM_LIGHT_PATH, "0");
                    SystemClock.sleep(800);
                }
            } finally {
                // The running flag is cleared only after the loop exits. If the light was reopened
                // in that gap, compareAndSet refused the new start, so the check below restarts
                // the loop.
                alarmLoopRunning.set(false);
            }
            if (isAlarmLightOpen)
                controlAlarmLight();
        });
    }

    public void controlRedAlarmLed(boolean isOpen) {
        // Writes synchronously on the caller's thread, so a write failure reaches the caller as a
        // RuntimeException.
        writeFile(RED_ALARM_LIGHT_PATH, isOpen ? "1" : "0");
    }

    public void controlGreenAlarmLed(boolean isOpen) {
        // Writes SOS_LIGHT_PATH synchronously on the caller's thread.
        writeFile(SOS_LIGHT_PATH, isOpen ? "1" : "0");
    }

    private void controlSOSLightOpen() {
        // As with the alarm loop, compareAndSet keeps this to a single SOS loop.
        if (!sosLoopRunning.compareAndSet(false, true))
            return;
        executorService.execute(() -> {
            try {
                // One cycle is a single flash, a pause, a double flash and another pause. The
                // sleeps add up to 2000 ms.
                while (isSOSLightOpen) {
                    writeFile(SOS_LIGHT_PATH, "1");
                    SystemClock.sleep(100);
                    writeFile(SOS_LIGHT_PATH, "0");
                    SystemClock.sleep(800);
                    writeFile(SOS_LIGHT_PATH, "1");
                    SystemClock.sleep(100);
                    writeFile(SOS_LIGHT_PATH, "0");
                    SystemClock.sleep(100);
                    writeFile(SOS_LIGHT_PATH, "1");
                    SystemClock.sleep(100);
                    writeFile(SOS_LIGHT_PATH, "0");
                    SystemClock.sleep(800);
                }
            } finally {
                sosLoopRunning.set(false);
            }
            // This restarts the loop if the light was toggled back on after the loop exited but
            // before the flag was cleared.
            if (isSOSLightOpen)
                controlSOSLightOpen();
        });
    }

    @Override
    public String getUniqueCode() {
        // Finds the first "IMEI 1:" followed by optional whitespace and digits, and returns only
        // the digits. For example, "IMEI 1:  42 x" gives "42". Returns "" when the service is
        // absent or nothing matches.
        CustomServiceManager customServiceManager =
                (CustomServiceManager) mcu.getSystemService("custom_service");
        if (customServiceManager != null) {
            String info = customServiceManager.getDeviceImei();

            Pattern pattern = Pattern.compile("IMEI 1:\\s*(\\d+)");
            Matcher matcher = pattern.matcher(info);
            if (matcher.find()) {
                return Objects.requireNonNull(matcher.group(1)).trim();
            }
        }
        return "";
    }

    private void registerPressureSensor() {
        if (sensorManager == null)
            return;
        // Registered at SENSOR_DELAY_NORMAL. The same listener object is removed in
        // unregisterPressureSensor.
        Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        sensorManager.registerListener(listener, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterPressureSensor() {
        if (sensorManager == null)
            return;
        sensorManager.unregisterListener(listener);
    }

    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // For TYPE_PRESSURE, values[0] is in hPa. While the display setting is off, each event
            // resets the field to the sentinel, so pressure reappears with the first event after
            // the setting is turned back on.
            pressure = event.values[0];
            if (!mcu.getMcuShareDate().isShowPressure())
                pressure = Float.MIN_VALUE;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private void startReadTemperature() {
        executorService.execute(() -> {
            // This loop never exits on its own. A read error or non-numeric text clears the
            // reading and is retried. Polling is every 1 s with a value and every 2 s without one.
            while (true) {
                try {
                    String result = readFile(TEMP_SENSOR_VALUE_PATH);
                    // A disabled temperature display is treated the same as an empty reading: the
                    // sentinel is stored and the loop waits 2 s.
                    if (TextUtils.isEmpty(result)
                            || !mcu.getMcuShareDate().isShowTemperature()) {
                        temperature = Float.MIN_VALUE;
                        SystemClock.sleep(2000);
                    } else {
                        temperature = Float.parseFloat(result);
                        SystemClock.sleep(1000);
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "read temperature error", e);
                    temperature = Float.MIN_VALUE;
                    SystemClock.sleep(2000);
                }
            }
        });
    }

    private void startUpdateOsd() {
        // First runs after 1 s, then 1 s after each run finishes, so slow runs never overlap.
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            try {
                String pressureOSD = (pressure != Float.MIN_VALUE) ?
                        String.format(Locale.getDefault(), "气压：%.2f hPa", pressure) : "";
                String temperatureOSD = (temperature != Float.MIN_VALUE) ?
                        String.format(Locale.getDefault(), "温度：%.2f ℃", temperature) : "";
                // trim drops the two-space separator when one reading is missing. For example,
                // pressure 1013.254 with no temperature gives "气压：1013.25 hPa". With both missing
                // the text is "".
                String osdText = (pressureOSD + "  " + temperatureOSD).trim();
                // initOSD is called only when the text changes, not on every tick.
                if (mpu.getOSDConfig().stItem[4].szRenderText.equals(osdText))
                    return;
                Log.d(TAG, "osdText:" + osdText);
                mpu.getOSDConfig().stItem[4].szRenderText = osdText;
                mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
            } catch (Exception e) {
                Log.e(TAG, "startUpdateOsd error", e);
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }
}
