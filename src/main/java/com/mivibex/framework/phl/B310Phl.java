/*
 * Adapts the app's camera, LED, infrared, sensor and UI behaviour to a family of devices, chosen
 * by Build.MODEL. Each method overrides IPhl or one of the three feature interfaces only for the
 * models its branch names, and falls back to the interface default for the rest. init must run
 * first: it stores the context and application objects, sets per-model flags, and for two models
 * registers a pressure receiver and starts a one-second timer; it then binds the system utility
 * service. Once bound, the service supplies light, temperature, humidity and serial readings, and
 * its callback speaks, posts and toasts the near-electric and temperature alarms. The timer writes
 * height, temperature and humidity into two OSD items, and exitAppCloseLed undoes the LEDs, auto
 * IR, receiver and timer.
 */
package com.mivibex.framework.phl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import com.dw.utilserver.ICallbackInterface;
import com.dw.utilserver.ISystemUtilInterface;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.FlashUtils;
import com.mivibex.common.TTSManager;
import com.mivibex.common.Utils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.storage.MPUSaveJPG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * B310 相关平台硬件差异实现
 */
public class B310Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    /**
     * Set by init; every method that uses the context or the application objects assumes init has
     * already run.
     */
    private Context mContext;
    private MCUApplication mcu;
    private MPUApplication mpu;

    /**
     * Static and shared by every instance. It is assigned in onServiceConnected and cleared in
     * onServiceDisconnected, so it is null until the bind completes and callers check for that.
     */
    public static ISystemUtilInterface mIUtilService;

    /**
     * Key action string paired with the custom system action in the broadcast event list built by
     * init.
     */
    private static final String B310_Key_Action = "com.passion.keyevent.keycode";
    /**
     * The level strings below are sent in the light broadcast; closeLight appends "0" to the same
     * string to switch that light off.
     */
    private final String IR_LED = "ir-led";    // 红外灯
    private final String IR_CUT = "ir-cut";    // 红外截止滤光片
    private final String RED = "red";
    private final String GREEN = "green";
    private final String BLUE = "blue";
    private final String LASER = "laser";         // 激光
    private final String RED_BLUE_WARN = "strobe-blink";   //红蓝灯
    /**
     * Toggle state for lights that openLED turns on and off with repeated calls; closeLED(6)
     * resets the red-blue flag to false.
     */
    private boolean redBlueFlag = false;
    private boolean laserFlag = false;  // 激光灯
    /**
     * Time in ms of the last reported near-electric alarm; any alarm within 5000 ms of it is
     * dropped.
     */
    private long lastNearElectricAlarmTime = 0;
    /**
     * Start in ms of the current temperature check window; it moves even when no alarm fires.
     */
    private long lastTemperatureAlarmTime = 0;
    /**
     * Pressure from the last broadcast, in hPa. It is null until the first broadcast, but the
     * timer reads it only after firstAltitude is set, and the receiver sets both in the same call.
     */
    private Double currentPressure = null;
    /**
     * Altitude taken from the broadcast extra; firstAltitude is its zero point, taken from the
     * first broadcast.
     */
    private double altitude;    // 方法获取
    private Double firstAltitude = null;
    /**
     * Altitude computed by calculateAltitude on each timer tick; firstAltitude2 is its zero point,
     * taken on the first tick after the receiver has set firstAltitude.
     */
    private double altitude2;   // 公式算出来的
    private Double firstAltitude2 = null;
    /**
     * Created only for the models that start the pressure timer and null otherwise, which
     * exitAppCloseLed checks before cancelling.
     */
    private Timer timer;

    /**
     * Builds the service callback, the pressure receiver and the OSD timer task; none of them runs
     * until init registers, schedules or binds them.
     */
    public B310Phl() {
        callback = new ICallbackInterface.Stub() {
            @Override
            public void onValueChange(int status) throws RemoteException {
            }

            @Override
            public void onSensorVolValuesChange(int sensor, int status) throws RemoteException {
                // While charging, a status-5 reading first moves the alarm timestamp to now, so
                // the check below always drops it.
                long now = System.currentTimeMillis();

                // 为避免充电时电磁干扰与充电电线接触不良电流不稳定，在充电时近电对应的电磁波检测到5级不报警
                if (isCharging() && status == 5) lastNearElectricAlarmTime = now;

                Log.d("B310TAG", "onSensorVolValuesChange() " + sensor + ", " + status);
                // Worked example: an alarm at t=0 ms is spoken, one at t=3000 is dropped here, and
                // one at t=6000 is spoken again. Status 0 is never reported.
                if (status == 0 || now - lastNearElectricAlarmTime <= 5000) return;
                String text;
                // Maps levels 1 to 5 to a spoken voltage text; any other non-zero level gets the
                // generic alarm text.
                switch (status) {
                    case 1:
                        text = "靠近高压电源：" + "220kv";
                        break;
                    case 2:
                        text = "靠近高压电源：" + "110kv";
                        break;
                    case 3:
                        text = "靠近高压电源：" + "35kv";
                        break;
                    case 4:
                        text = "靠近高压电源：" + "10kv";
                        break;
                    case 5:
                        text = "靠近高压电源：" + "220v";
                        break;
                    default:
                        text = "近电报警";
                        break;
                }
                // The timestamp is set only after an alarm is actually reported, which starts the
                // 5000 ms quiet period.
                lastNearElectricAlarmTime = now;
                TTSManager.speak(mContext, text);
                Utils.sendEventSource(mContext, 0x1018, 0, text);
                // The callback runs on a binder thread, so the toast is posted to the main-looper
                // handler.
                handler.post(() -> ToastUtils.showToast(mContext, text));
            }

            @Override
            public void onTemperatureValuesChange(int status) throws RemoteException {
                long now = System.currentTimeMillis();
                // Allows one check per 5000 ms window. Because the stamp also moves on normal
                // readings, a high reading that arrives 2000 ms after a normal one goes unreported
                // until a later reading falls outside the window.
                if (now - lastTemperatureAlarmTime > 5000) {
                    lastTemperatureAlarmTime = now;
                    // Only strictly above 50 counts as high and strictly below -20 as low, so 50
                    // and -20 themselves raise nothing.
                    if (status > 50) {
                        Log.d("B310TAG", "高温报警 onTemperatureValuesChange: " + status);
                        TTSManager.speak(mContext, "高温报警");
                        Utils.sendEventSource(mContext, 0x1008, 0);
                    } else if (status < -20) {
                        Log.d("B310TAG", "低温报警 onTemperatureValuesChange: " + status);
                        TTSManager.speak(mContext, "低温报警");
                        Utils.sendEventSource(mContext, 0x1007, 0);
                    }
                }
            }

            @Override
            public void onHumidityValuesChange(int value) throws RemoteException {
            }
        };

        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Only the pressure action is handled, and init registers the receiver for that
                // action alone.
                if ("mcu.sensor.pressure".equals(intent.getAction())) {
                    altitude = intent.getDoubleExtra("altitude", 0d);
                    // The pressure extra is read as a float and widened to double; a missing extra
                    // gives 0.
                    currentPressure = (double) intent.getFloatExtra("pressure", 0);// 当前气压值 hPa
                    // The first broadcast defines height zero; altitudeZeroCalibration can rebase
                    // it later.
                    if (firstAltitude == null) { // 第一次记录为高度零点
                        firstAltitude = altitude;
                        TTSManager.speak(mContext, "高度调零");
                    }
                }
            }
        };

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Shared data says which camera API is active; the OSD is updated only while that
                // API reports at least one open camera.
                boolean isCameraOpened = (!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mcu).getCount() > 0) ||
                        (mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() > 0);

                // Skips the tick when the service is unbound or the OSD config or connection is
                // missing; the timer keeps firing every second regardless.
                if (mIUtilService == null || mpu.getOSDConfig() == null || mpu.getmConnection() == null || !isCameraOpened)
                    return;
                try {
                    String atl = "";
                    // The height text stays empty until the first pressure broadcast. After that,
                    // the OSD shows the broadcast altitude minus its zero point, while the
                    // formula-based height is only logged.
                    if (firstAltitude != null) {
                        int temperature = mIUtilService.getTemperatureValues();
                        // Dividing by 10 converts hPa to the kPa that calculateAltitude expects;
                        // for example, 1000 hPa becomes 100 kPa.
                        altitude2 = calculateAltitude(currentPressure / 10d, temperature);

                        if (firstAltitude2 == null) firstAltitude2 = altitude2;
                        double height = altitude - firstAltitude;
                        double height2 = altitude2 - firstAltitude2;
                        Log.d("B310TAG", "altitude: " + altitude + ", height: " + height + ", height 2: " + height2);

                        atl = String.format(Locale.getDefault(), "高度：%.2f", height);
                    }
                    String tempAndHum = "温度：" + mIUtilService.getTemperatureValues() + "℃ 湿度：" + mIUtilService.getHumidityValues() + "%";

                    // Item 4 carries the height and item 6 the temperature and humidity, the same
                    // two items that defaultVideoOsdConfig enables.
                    mpu.getOSDConfig().stItem[4].szRenderText = atl;
                    mpu.getOSDConfig().stItem[6].szRenderText = tempAndHum;

                    // Sends the whole OSD config again, together with the font path, so the new
                    // texts take effect.
                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                } catch (Exception e) {
                    // Any failure, remote calls included, is logged, and the next tick tries
                    // again.
                    Log.e("B310TAG", Log.getStackTraceString(e));
                }
            }
        };
    }

    /**
     * 是否是匹配这台设备
     * @return true: 是；false: 否
     */
    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive comparison against four model strings.
        return Build.MODEL.equals("B310") || Build.MODEL.equals("G4 Pro")
                || Build.MODEL.equals("B300") || Build.MODEL.equals("DSJ-T12");
    }

    @Override
    public void init(Context context) {
        mContext = context;
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();

        // Per-model flags read by shared IPhl code: one model gets a fixed 1920x1080 video size,
        // and all the others store only to the SD card.
        pttHdxEnable = true;
        if (Build.MODEL.equals("DSJ-T12")) {
            videoWidth = 1920;
            videoHeight = 1080;
        } else onlyStorageSD = true; // 只能存储到SD卡
        displayScale = "4/3"; // 显示区域为4:3
        floatingFunction = false;

        startActivity = 1;
        mBcstEvents = new ArrayList<>();
        // The list holds one event, pairing the custom system action with the key action string.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), B310_Key_Action));

        // Two models use light thresholds 60/20 and get the pressure receiver plus a timer that
        // starts after 1000 ms and repeats every 1000 ms; the others use 1300/1270. The unregister
        // in exitAppCloseLed checks the same two models, so the two checks must stay in step.
        if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) {
            autoIRMaxLight = 60;
            autoIRMinLight = 20;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("mcu.sensor.pressure");
            mContext.registerReceiver(receiver, intentFilter);
            timer = new Timer();
            timer.schedule(timerTask, 1000, 1000);
        } else {
            autoIRMaxLight = 1300;
            autoIRMinLight = 1270;
        }
        // Bound last; the callback and all service-based readings stay inactive until
        // onServiceConnected runs.
        bindService();
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        // Returns 0 only for the listed indices on two models; every other case uses the interface
        // default.
        if (Build.MODEL.equals("B300")) {
            if (cameraIndex == 1 || cameraIndex == 4) return 0;
        } else if (Build.MODEL.equals("B310")) {
            if (cameraIndex == 1) return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public void defaultVideoOsdConfig() {
        // For the models whose timer fills them, enables OSD items 4 and 6 and starts them with
        // empty text.
        if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) {
            mcu.getMPUApplication().getOSDConfig().stItem[4].iEnable = 1;
            mcu.getMPUApplication().getOSDConfig().stItem[6].iEnable = 1;
            mcu.getMPUApplication().getOSDConfig().stItem[4].szRenderText = "";
            mcu.getMPUApplication().getOSDConfig().stItem[6].szRenderText = "";
        }
    }

    @Override
    public void defaultPhotoOsdConfig() {
        super.defaultPhotoOsdConfig();
    }

    /**
     * 获取相机1的方向角度
     *
     * @param cameraIndex : 相机1索引
     * @return 度数（0， 90， 180， 270）
     */
    @Override
    public int getCamera1Rotation(int cameraIndex) {
        // On two models, index 4 gives 90 and index 1 gives 270; on another model only index 1 is
        // overridden, and unmatched cases use the default.
        if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) {
            if (cameraIndex == 4) return 90;
            else if (cameraIndex == 1) return 270;
        } else if (Build.MODEL.equals("B310")) {
            if (cameraIndex == 1) return 270;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    /**
     * 获取相机2的方向角度
     *
     * @param cameraIndex : 相机2索引
     * @return 度数（0， 90， 180， 270）
     */
    @Override
    public int getCamera2Rotation(int cameraIndex) {
        if (Build.MODEL.equals("B310")) {
            if (cameraIndex == 1) return 90;
        } else if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) {
            if (cameraIndex == 4 || cameraIndex == 1) return 90;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraIndex);
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // The rotation depends on model, index and API. For example, index 1 gives 180 with the
        // camera2 API and 270 with camera1 in both branches; unmatched indices use the default.
        if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) {
            if (useCamera2) {
                if (cameraIndex == 1) return 180;
                else if (cameraIndex == 0) return 270;
                else if (cameraIndex == 4) return 0;
            } else {
                if (cameraIndex == 1) return 270;
                else if (cameraIndex == 4) return 90;
            }
        } else if (Build.MODEL.equals("B310")) {
            if (cameraIndex == 0) return useCamera2 ? 270 : 0;
            else if (cameraIndex == 1) return useCamera2 ? 180 : 270;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public int getCamera1Index(int cameraIndex) {
        // Maps logical index 4 to hardware index 2 on two models; KEY_ZBAR_CAM1_INDEX returns the
        // same 2 for them.
        if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) {
            if (cameraIndex == 4) return 2;
        }
        return ICameraFeature.super.getCamera1Index(cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Keys are compared by identity, and each branch returns an override only for its models;
        // anything not returned falls through to the interface default with defaultValue. Display
        // orientation, IR cut, auto IR and random fps are overridden for every model.
        if (key == ICameraFeature.KEY_CAM2_SUPPORT_4K) {
            if (Build.MODEL.equals("B310")) return (T) (Boolean) false;
        } else if (key == ICameraFeature.KEY_CAM2_SUPPORT_2K) {
            if (Build.MODEL.equals("B310")) return (T) (Boolean) false;
        } else if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
            // Grayscale photos are requested only on one model, and only when it uses the camera2
            // API with night vision index 1.
            if (Build.MODEL.equals("B310") && mcu.getMcuShareDate().isbWhetherUserCamera2() && mpu.getMpuShareDate().getNightVisionIndex() == 1)
                return (T) (Boolean) true;
        } else if (key == ICameraFeature.KEY_ZBAR_CAM1_INDEX) {
            if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) return (T) (Integer) 2;
        } else if (key == ICameraFeature.KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION) {
            return (T) (Integer) 0;
        } else if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            if (Build.MODEL.equals("G4 Pro") || Build.MODEL.equals("B310")) return (T) (Integer) 0;
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) (Boolean) true; // 支持红外
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) (Boolean) true; // 支持自动红外
        } else if (key == ICameraFeature.KEY_SUPPORT_RANDOM_FPS) {
            return (T) (Boolean) true; // 支持随机帧率
        } else if (key == ICameraFeature.KEY_HAS_AF_CAMERA) {
            if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) return (T) (Boolean) true; // 支持对焦
        } else if (key == ICameraFeature.KEY_CAM2_ALLOW_SUPPORT_2K) {
            if (Build.MODEL.equals("B310")) return (T) (Boolean) false; // 不允许支持2k设备
        } else if (key == ICameraFeature.KEY_AUTO_OR_MANUAL_IR_TYPE) {
            if (Build.MODEL.equals("DSJ-T12")) return (T) (Boolean) true;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        // Same identity-match pattern: unmatched keys or models fall back to the interface
        // default.
        if (key == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME) {
            if (Build.MODEL.equals("G4 Pro") || Build.MODEL.equals("B310") || Build.MODEL.equals("B300")) return (T) (Integer) 1000;
        } else if (key == IOtherFeature.KEY_PRESSURE_SENSOR_REGISTERED) {
            if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) return (T) (Boolean) true;
        } else if (key == IOtherFeature.KEY_CUSTOM_LIGHT_SENSOR_READ_THREAD) {
            return (T) (Boolean) true;
        } else if (key == IOtherFeature.KEY_SPECIAL_UNWRITABLE_DEVICE) {
            if (Build.MODEL.equals("B310") || Build.MODEL.equals("G4 Pro")) return (T) (Boolean) true;
        } else if (key == IOtherFeature.KEY_ZBAR_FROM_ALBUM_USE_ACTION_PICK) {
            return (T) (Boolean) true;
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... params) {
        // For INIT_IR and INIT_IR_2, unmatched models get false directly and never reach the
        // interface default; every other action goes to it.
        switch (action) {
            case INIT_IR:
                if (Build.MODEL.equals("DSJ-T12")) {
                    // params[0] is cast to int, so callers must pass an Integer in that slot.
                    int modeType = (int) params[0];
                    PhlMgr.getmPhl().closeIRCUT();
                    if (modeType == 1) EventBusCustom.post(3208);
                    return true;
                } else if (Build.MODEL.equals("G4 Pro") || Build.MODEL.equals("B310") || Build.MODEL.equals("B300")) {
                    // Reapplies the current static IR state: it turns IR on again if it was on,
                    // and otherwise only posts the event.
                    if (isIr) PhlMgr.getmPhl().openIRCUT();
                    else EventBusCustom.post(3208);
                    return true;
                }
                return false;
            case INIT_IR_2:
                if (Build.MODEL.equals("DSJ-T12")) {
                    int autoIRMode = (int) params[0];
                    // Mode 0 starts light-sensor auto IR and any other value stops it; IR cut is
                    // closed in both cases.
                    if (autoIRMode == 0) PhlMgr.getmPhl().openAutoIR();
                    else PhlMgr.getmPhl().closeAutoIR();
                    PhlMgr.getmPhl().closeIRCUT();
                    return true;
                }
                return false;
        }
        return ICameraFeature.super.interceptCameraAction(action, params);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... params) {

        // The light reading is compared with two thresholds: below params[2] turns IR on, above
        // params[1] turns it off, and a value between them leaves the state alone. Worked example
        // with params[2]=1270 and params[1]=1300: 1250 turns IR on, 1285 changes nothing, 1320
        // turns it off. An unbound service reads 0, which falls below any positive lower
        // threshold. Nothing changes unless a camera is open.
        if (action == IOtherFeature.Action.CUSTOM_READ_LIGHT_SENSOR) {
            int localValue1 = (int) params[0];
            int localValue2 = (int) params[1];
            int localValue3 = (int) params[2];
            int value = getSensorValue();
            if ((!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mcu).getCount() > 0) ||
                    (mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() > 0)) {
                if (value < localValue3) {
                    PhlMgr.getmPhl().openIRCUT();
                } else if (value > localValue2) {
                    PhlMgr.getmPhl().closeIRCUT();
                }
            }
            return true;
        } else if (action == IOtherFeature.Action.CUSTOM_NEAR_ELECTRIC_ALARM_VALUE) {
            // Forwards the level to the service, where 0 turns the alarm off.
            int status = (int) params[0];
            setSensorVol(status);
            return true;
        }
        return IOtherFeature.super.interceptOtherAction(action, params);
    }

    @Override
    public void jumpAlbumSelectPhoto(Activity activity, int requestCode) {
        // Opens the system picker over external images, through a chooser with an empty title.
        if (Build.MODEL.equals("G4 Pro") || Build.MODEL.equals("B310") || Build.MODEL.equals("B300")) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            Intent intentChooser = Intent.createChooser(intent, "");
            activity.startActivityForResult(intentChooser, requestCode);
        } else IOtherFeature.super.jumpAlbumSelectPhoto(activity, requestCode);
    }

    @Override
    public List<Size> getCamera2PhotoResolution(Size[] sizes, boolean enhancePhoto) {
        // Only one model, and only with enhancePhoto, changes the list; the input array is copied
        // into a new list.
        if (Build.MODEL.equals("G4 Pro")) {
            if (enhancePhoto) {
                List<Size> sortedSize = new ArrayList<>(Arrays.asList(sizes));
                int biggestSize = 0;
                // The second entry's area is the reference. With fewer than two sizes it stays 0,
                // and no scaled size is added.
                if (sizes.length > 1) {
                    biggestSize = sizes[1].getWidth() * sizes[1].getHeight();
                }

                // 7680x5760 always goes first. If the second size is below 30,000,000 pixels, a
                // copy scaled by getAmplifyScale toward 30,720,000 pixels is inserted second; for
                // example, a 4000x3000 entry (12,000,000 pixels) qualifies.
                sortedSize.add(0, new Size(7680, 5760));
                if (biggestSize > 0 && biggestSize < 30000000) {
                    double scale = MPUSaveJPG.getAmplifyScale(biggestSize, 30720000);
                    sortedSize.add(1, new Size((int) (sizes[1].getWidth() * scale), (int) (sizes[1].getHeight() * scale)));
                }
                return sortedSize;
            }
        }
        return ICameraFeature.super.getCamera2PhotoResolution(sizes, enhancePhoto);
    }

    @Override
    public List<Camera.Size> getCamera1PhotoResolution(Camera camera, boolean enhancePhoto) {
        // On one model, 4096x3072 is always appended, and with enhancePhoto 8000x4512 is put first
        // unless an equal size is already listed; Camera.Size equality compares width and height.
        // The list is then sorted by area and filtered to the cap.
        if (Build.MODEL.equals("DSJ-T12")) {
            List<Camera.Size> sortedSize = new ArrayList<>();
            List<Camera.Size> sizeList = camera.getParameters().getSupportedPictureSizes();

            sizeList.add(camera.new Size(4096, 3072));

            if (enhancePhoto && !sizeList.contains(camera.new Size(8000, 4512))) {
                sizeList.add(0, camera.new Size(8000, 4512));
            }

            Collections.sort(sizeList, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size first, Camera.Size second) {
                    // Comparing second to first sorts by area in descending order, so the largest
                    // sizes come first.
                    return Integer.compare(second.width * second.height, first.width * first.height);
                }
            });

            // With enhancePhoto, sizes up to 8000x4512 are kept. Otherwise sizes are capped at
            // 4096x3072.
            for (Camera.Size size : sizeList) {
                if (enhancePhoto) {
                    // Width and height are capped separately, so a size passes only if both fit.
                    if (size.width <= 8000 && size.height <= 4512) {
                        sortedSize.add(size);
                    }
                } else {
                    if (size.width <= 4096 && size.height <= 3072) {
                        sortedSize.add(size);
                    }
                }
            }
            return sortedSize;
        } else if (Build.MODEL.equals("G4 Pro")) {
            if (enhancePhoto) {
                List<Camera.Size> list = camera.getParameters().getSupportedPictureSizes();

                // Needs at least two supported sizes. The area at index 1 decides whether
                // 6400x4800 (30,720,000 pixels) is added beside 7680x5760 (44,236,800 pixels).
                int biggestSize = list.get(1).height * list.get(1).width;
                list.add(0, camera.new Size(7680, 5760));
                if (biggestSize < 30000000) {
                    list.add(1, camera.new Size(6400, 4800));
                }

                // Sorting restores descending area order after the inserts.
                Collections.sort(list, new Comparator<Camera.Size>() {
                    @Override
                    public int compare(Camera.Size first, Camera.Size second) {
                        return Integer.compare(second.width * second.height, first.width * first.height);
                    }
                });
                return list;
            }
        }
        return ICameraFeature.super.getCamera1PhotoResolution(camera, enhancePhoto);
    }

    @Override
    public void openLED(int ledType, int ledLevel) {
        // ledType selects the light, and most types act only at one ledLevel; unlisted types do
        // nothing.
        switch (ledType) {
            case 1:
                if (ledLevel == 1) {
                    openLight(RED);
                }
                break;
            case 4:
                // Each call toggles the laser; two models skip it entirely.
                if (ledLevel == 4 && !Build.MODEL.equals("DSJ-T12") && !Build.MODEL.equals("B300")) {   // 激光灯
                    if (laserFlag) closeLight(LASER);
                    else openLight(LASER);
                    laserFlag = !laserFlag;
                }
                break;
            case 3:
                if (ledLevel == 1) {
                    openLight(GREEN);
                }
                break;
            case 6:
                // Level 4 toggles the red-blue strobe; closeLED(6) forces it off and resets the
                // flag.
                if (ledLevel == 4) {    // 闪烁
                    if (redBlueFlag) closeLight(RED_BLUE_WARN);
                    else openLight(RED_BLUE_WARN);
                    redBlueFlag = !redBlueFlag;
                }
                break;
            case 7:
                if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B310") || Build.MODEL.equals("B300") || Build.MODEL.equals("G4 Pro")) {
                    // On the listed models, night vision index 0 blocks manual switching and shows
                    // a toast instead.
                    if (mpu.getMpuShareDate().getNightVisionIndex() == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(mContext, mContext.getString(R.string.switchIRFailByAutoIRMode));
                            }
                        });
                        return;
                    }
                }

                if (ledLevel == 4) {
                    // 切换红外
                    if (isIr) {
                        closeIRCUT();
                        if (Build.MODEL.equals("DSJ-T12")) mpu.getMpuShareDate().setNightVisionIndex(1);
                        else mpu.getMpuShareDate().setNightVisionIndex(2);
                    } else {
                        openIRCUT();
                        if (Build.MODEL.equals("DSJ-T12"))
                            mpu.getMpuShareDate().setNightVisionIndex(2);
                        else mpu.getMpuShareDate().setNightVisionIndex(1);
                    }
                    // Posted only after the IR change and the index update.
                    EventBusCustom.post(3208);
                }
                break;
            case 5:
                if (ledLevel == 1) {
                    FlashUtils.getInstance(mContext).setFlashModel(); //普通闪光灯
                }
                break;
        }
    }

    @Override
    public void closeLED(int ledType) {
        // Only types 1, 3 and 6 have a close path; calls with other types do nothing.
        switch (ledType) {
            case 1:
                closeLight(RED);
                break;
            case 3:
                closeLight(GREEN);
                break;
            case 6:
                closeLight(RED_BLUE_WARN);
                redBlueFlag = false;
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // Sets the flag first, then sends both light broadcasts and switches the colour effect to
        // IR mode.
        isIr = true;
        openLight(IR_LED);
        openLight(IR_CUT);
        PhlMgr.getInst().chooseColorEffect(mContext, true);
    }

    @Override
    public void closeIRCUT() {
        // Acts only while IR is on, so repeated calls send no broadcasts.
        if (isIr) {
            isIr = false;
            closeLight(IR_LED);
            closeLight(IR_CUT);
            PhlMgr.getInst().chooseColorEffect(mContext, false);
        }
    }

    /**
     * IR state shared by all instances and read by the toggle, INIT_IR and closeIRCUT.
     */
    private static boolean isIr = false;

    /**
     * Last light reading, kept when a remote call fails.
     */
    private static int SensorValue = 0;

    /**
     * Upper and lower light thresholds for auto IR, set per model by init and passed to the light
     * sensor registration.
     */
    private static int autoIRMaxLight;
    private static int autoIRMinLight;

    @Override
    public void openAutoIR() {
        // The sensor unit is looked up from SysMgr by its class name.
        CSensor cSensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        cSensor.registerLightSensor(2,
                autoIRMaxLight, autoIRMinLight);
    }

    @Override
    public void closeAutoIR() {
        CSensor cSensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        cSensor.unregisterLightListener();
    }

    @Override
    public void exitAppCloseLed() {
        // Auto IR is stopped before IR and the strobe are closed. The receiver is unregistered
        // only for the models that registered it in init, and the timer is cancelled and cleared.
        closeAutoIR();
        closeIRCUT();
        closeLED(6);
        if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) {
            mContext.unregisterReceiver(receiver);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public String getUniqueCode() {
        // Three models read the serial from the service; any exception, including the null service
        // before binding, leaves it empty, and the one fixed string checked here also maps to
        // empty.
        if (Build.MODEL.equals("B310") || Build.MODEL.equals("G4 Pro") || Build.MODEL.equals("DSJ-T12")) {
            String sn = "";
            try {
                sn = mIUtilService.getSN();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "0123456789ABCDEF".equals(sn) ? "" : sn;
        } else return "";
    }

    /**
     * 开启灯
     *
     * @param type .
     */
    private void openLight(String type) {
        // Lights are driven by a broadcast whose "level" extra names the light; closeLight sends
        // that name plus "0", for example "red0".
        Intent intent = new Intent("com.mediatek.factorymode.backlight.JZN_BACKLIGHT_STATE_CHANGE");
        intent.putExtra("level", type);
        mContext.sendBroadcast(intent);
    }

    /**
     * 关闭灯
     *
     * @param type .
     */
    private void closeLight(String type) {
        Intent intent = new Intent("com.mediatek.factorymode.backlight.JZN_BACKLIGHT_STATE_CHANGE");
        intent.putExtra("level", type + "0");
        mContext.sendBroadcast(intent);
    }

    /**
     * Main-looper handler used for toasts raised from binder threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // asInterface wraps the binder; if callback registration fails, the error is only
            // printed.
            mIUtilService = ISystemUtilInterface.Stub.asInterface(iBinder);

            if (mIUtilService != null) {
                try {
                    mIUtilService.registerCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // For the two models that show the near-electric setting, sends the saved alarm
                // level to the service.
                if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) {
                    setSensorVol(mpu.getMpuShareDate().getNearElectricAlarmPrice());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Unregisters the callback before clearing the static reference.
            if (mIUtilService != null)
                try {
                    mIUtilService.unregisterCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            mIUtilService = null;
        }
    };

    /**
     * 绑定服务
     */
    private void bindService() {
        // Sets both action and package so only that package's service is bound; BIND_AUTO_CREATE
        // creates the service if it is not running.
        Intent intent = new Intent();
        intent.setAction("com.dw.utilserver.SystemUtilService");
        intent.setPackage("com.dw.utilserver");
        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private final ICallbackInterface callback;

    /**
     * Returns 0 when unbound, the fresh reading on success, or the previous cached reading when
     * the call throws.
     */
    public int getSensorValue() {
        try {
            if (mIUtilService == null) return 0;
            SensorValue = mIUtilService.getLightSensorValue();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return SensorValue;
    }

    private final BroadcastReceiver receiver;
    private final TimerTask timerTask;

    /**
     * 高度归零
     */
    public void altitudeZeroCalibration() {
        // Rebases only zero points already set; before the first broadcast it just speaks.
        if (firstAltitude != null) firstAltitude = altitude;
        if (firstAltitude2 != null) firstAltitude2 = altitude2;
        TTSManager.speak(mContext, "高度调零");
    }

    /**
     * 判断是否在充电
     *
     * @return true则充电；false则没有充电
     */
    private boolean isCharging() {
        // Registering a null receiver returns the sticky battery broadcast without listening. A
        // missing plugged extra reads -1, which counts as charging.
        Intent intent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) != 0;
    }

    public void setSensorVol(int progress) {
        // Level 0 disables the alarm; any other level enables it and is sent as the level.
        boolean isEnable = progress != 0;
        if (mIUtilService == null) return;
        try {
            mIUtilService.SetSensorVol(isEnable, progress);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据现有压强和温度计算高度
     *
     * @param nowPressure 当前气压，单位：kPa
     * @param temperature 当前温度，单位：摄氏度
     * @return 高度，单位：米
     */
    public static double calculateAltitude(double nowPressure, double temperature) {
        // Worked example: 100 kPa at 15 °C gives T = 288.15 and base 1.01325, so base^exponent is
        // about 1.002507 and the result is about 0.002507 × 288.15 / 0.0065 ≈ 111 m. At 101.325
        // kPa the result is 0.
        double P0 = 101.325; // 标准大气压
        double T = temperature + 273.15; // 摄氏度转换为开尔文
        double L = 0.0065; // 温度垂直递减率，单位：摄氏度/米
        double exponent = 0.19022256039566293;
        double base = P0 / nowPressure;
        double temp = Math.pow(base, exponent);
        return (temp - 1) * T / L;
    }

    @Override
    public float getSideBarXPos(int screenType, float defaultXPos) {
        if (Build.MODEL.equals("B310") || Build.MODEL.equals("B300") || Build.MODEL.equals("G4 Pro")) {
            return 5f;
        }
        return IUIFeature.super.getSideBarXPos(screenType, defaultXPos);
    }

    @Override
    public float getSideBarYPos(int screenType, float defaultYPos) {
        if (Build.MODEL.equals("B310") || Build.MODEL.equals("B300") || Build.MODEL.equals("G4 Pro")) {
            // Worked example: screenType 0 gives 11, 1 gives 23, 2 gives 35; the formula already
            // yields 11 for 0.
            return screenType == 0 ? 11f : 11f + screenType * 12;
        }
        return IUIFeature.super.getSideBarYPos(screenType, defaultYPos);
    }

    @Override
    public int getInfraredArrItemId(int index) {
        // One model uses a special infrared item array whatever the index.
        if (Build.MODEL.equals("DSJ-T12")) {
            return R.array.specialInfraredItem;
        }
        return IUIFeature.super.getInfraredArrItemId(index);
    }

    @Override
    public String getChannelOSDItemName(String name) {
        // On two models the channel item name is always replaced by the height label.
        if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) {
            return "高度";
        }
        return IUIFeature.super.getChannelOSDItemName(name);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        // Same identity pattern: text size 15 for three models, and for two models a visible
        // near-electric alarm layout and the height label.
        if (key == IUIFeature.SideBar_paint_setTextSize) {
            if (Build.MODEL.equals("B310") || Build.MODEL.equals("B300") || Build.MODEL.equals("G4 Pro")) return (T) (Integer) 15;
        } else if (key == IUIFeature.AlarmTypeSettingActivity_nearElectricAlarmLayout_setVisibility) {
            if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) return (T) (Boolean) true;
        } else if (key == IUIFeature.OSDTouchSettingActivity_mChannelNameTV_setText) {
            if (Build.MODEL.equals("DSJ-T12") || Build.MODEL.equals("B300")) return (T) "高度";
        }
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }
}
