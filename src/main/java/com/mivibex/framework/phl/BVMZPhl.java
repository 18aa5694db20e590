/*
 * Device profile for the BVMZ_002 model. isMatchDevice selects it by Build.MODEL, init fills the
 * key-to-action table, and the feature getters override a few camera, UI and other defaults before
 * falling back to the interface defaults. openLED, closeLED and the IR methods turn a numeric
 * light id and status into a value written to one of several device paths. Every write goes
 * through setPointStatus, which fetches the "light" system service and calls
 * ILightControl.setLight. Laser, flash and night-vision state is kept in static flags, so laser
 * and flash requests toggle, and closeLED reads the flag to decide whether to toggle off.
 */
package com.mivibex.framework.phl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.ILightControl;
import android.util.Log;
import android.view.KeyEvent;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.Utils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**BVMZ_002 设备的灯光控制相关
 *
 */
public class BVMZPhl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {

    private static final String TAG = "BvmzLedControl";

    /**
     * LED_DEV receives the LED_* codes below. Flash, IR and laser receive "1" or "0". Night vision
     * receives "2" to open and "1" to close.
     */
    private static final String LED_DEV = "/sys/devices/virtual/breathlightdrv/breathlight/open";
    private static final String FLASH_LED_DEV = "/sys/kernel/infrared_ctrl/flashled_ctrl";
    private static final String IR_LED_DEV = "/sys/kernel/infrared_ctrl/infraredctrl";
    private static final String LASER_LED_DEV = "/sys/kernel/infrared_ctrl/laserctrl";
    private static final String NIGHT_VISION_DEV = "/sys/kernel/infrared_ctrl/camera_switch";
    /**
     * These flags record what was last written, not what the hardware reports, and they are
     * static, so every instance shares them. They start false, so the first toggle writes "1".
     */
    private static boolean isOpenFlash = false;
    private static boolean isOpenLaser = false;
    private static boolean isOpenNight = false;
    /**
     * 灯相关
     */
    // 关闭led
    public static final String LED_OFF = "0";//关灯效果
    // 开启红色led
    public static final String LED_RED = "1";
    // 开启绿色led
    public static final String LED_GREEN = "2";
    // 开启蓝色led
    public static final String LED_BLUE = "3";
    // 开启常亮红色led
    public static final String LED_CONST_RED = "4";
    // 开启常亮绿色led
    public static final String LED_CONST_GREEN = "5";//常亮绿灯
    // 开启常亮蓝色led
    public static final String LED_CONST_BLUE = "6";//常亮蓝灯
    // 开启常亮红绿灯
    public static final String LED_CONST_RG = "7";//红绿灯
    // 开启常亮红蓝灯
    public static final String LED_CONST_RB = "8";//紫色灯
    // 开启绿蓝灯
    public static final String LED_CONST_GB = "9";//青色灯
    // 开启常亮RGB灯
    public static final String LED_CONST_RGB = "10";//白色灯
    public static final String LED_BREATH_RG = "11";//呼吸黄灯
    public static final String LED_BREATH_RB = "12";//呼吸紫灯
    public static final String LED_BREATH_GB = "13";//呼吸青灯
    public static final String LED_BREATH_RGB = "14";

    public static final String AUTO_BREATH = "15";//呼吸
    public static final String AUTO_BREATH_ON_SHUTDOWN = "16";//关机呼吸
    public static final String BRIGHT_STATUS = "17";//亮度值
    public static final String FREE_BUTTON = "18";//自由按键

    private MCUApplication mcu;
    private SharedPreferences share;
    /**
     * Values stored under the KeyMap preference in splashLanguagePostInitOperation.
     */
    private final String Baidu_Map = "0";
    private final String Google_Map = "1";


    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive comparison with the model string.
        return Build.MODEL.equals("BVMZ_002");
    }

    @Override
    public void init(Context context) {
        // The cast fails with ClassCastException if the application object is not an
        // MCUApplication.
        mcu = (MCUApplication) context.getApplicationContext();
        share = context.getSharedPreferences(context.getString(R.string.MCUShareXML), Activity.MODE_PRIVATE);

        // Inherited fields from IPhl, set to this model's values.
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;

        // 统一按键
        mKeyEvents = new ArrayList<>();
        // Both lists are rebuilt on each init call, so a repeated init replaces entries instead of
        // duplicating them; mBcstEvents stays empty.
        mBcstEvents = new ArrayList<>();

        // The same key code is bound more than once with different second arguments (1, 2 or 3),
        // and each pair maps to its own action. For example, DPAD_LEFT with 1 records and with 3
        // uploads video.
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT,
                1,
                new SystemAction("sys.record")));

        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT,
                3,
                new SystemAction("sys.upload.video")));

        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT,
                1,
                new SystemAction("sys.record.audio")));

        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_F1,
                1,
                new SystemAction("sys.snapshot")));

        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_ENTER,
                1,
                new SystemAction("sys.mark.file")));

        // Params (4, 1) match openLED's laser case, where status 1 toggles the laser.
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_ENTER,
                3,
                new SystemAction("sys.led.control",
                        new PhlLedParams(4, 1))));

        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_DPAD_UP,
                1,
                new SystemAction("sys.sos")));

        // Params (5, 1) match openLED's flash case, which toggles the flash.
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_DPAD_UP,
                3,
                new SystemAction("sys.led.control",
                        new PhlLedParams(5, 1))));


        // DPAD_DOWN with 2 starts PTT and with 1 ends it.
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN,
                2,
                new SystemAction("sys.ptt.start")));

        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN,
                1,
                new SystemAction("sys.ptt.end")));

    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Keys are compared by identity with the interface constants, and any other key falls
        // through to the default.
        if(key == KEY_SUPPORT_IRCUT){
            return (T) Boolean.TRUE;
        }
        else if(key == KEY_SUPPORT_AUTO_IRCUT){
            return (T) Boolean.TRUE;
        }

        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if(key == KEY_POWER_ON_EVENT_DELAY_TIME){
            return (T) Integer.valueOf(0);
        }
        else if (key == KEY_DEFAULT_LANGUAGE){
            // The same language value "2" is written to preferences in
            // splashLanguagePostInitOperation.
            return  (T) "2";
        }
        else if(key == KEY_PREVIEW_ACTIVITY_OPEN_GREEN_LED){
            return (T) Boolean.TRUE;
        }

        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    // 判断是否包含谷歌服务，包含则使用谷歌地图，不包含则使用百度地图
    @Override
    public void splashLanguagePostInitOperation(Activity activity, boolean resume) {
        // share is only set in init, so before init this returns without writing anything and
        // without starting the splash flow.
        if (share == null) {
            return;
        }

        // commit writes synchronously. The language is stored in preferences and in the shared
        // tools before Utils.splashLanguageStart runs.
        SharedPreferences.Editor ed = share.edit();
        if (BVCommonUtils.hasGoogleServiceFramework(mcu)) {
            ed.putString(mcu.getString(R.string.KeyMap), Google_Map);
        } else {
            ed.putString(mcu.getString(R.string.KeyMap), Baidu_Map);
        }
        ed.putString(mcu.getString(R.string.KeyLanguage), "2");
        ed.commit();
        mcu.getSharedTools().setShareString(mcu.getString(R.string.KeyLanguage), "2");
        Utils.splashLanguageStart(mcu, activity, resume);
    }


    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue){
        // Hides the flash toggle image and sets the record layout's top margin to 150.
        if(key == VideoPreviewActivity_mImageViewFlash_setVisibility){
            return (T) Boolean.FALSE;
        }
        if(key == VideoPreviewActivity_recordLayout_LayoutParams_topMargin){
            return (T) Integer.valueOf(150);
        }

        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }

    @Override
    public void openLED(int led, int status) {
        // Leds 1 to 3 share LED_DEV. Status 1 writes the steady colour code and status 2 the plain
        // colour code, so openLED(2, 1) writes "5" and openLED(2, 2) writes "2". Any other status
        // does nothing. Leds 4 and 5 react only to status 1.
        switch (led){
            case 1:
                if (status == 1) {
                    openLed(LED_CONST_RED);
                } else if (status == 2){
                    openLed(LED_RED);
                }
                break;
            case 2:
                if (status == 1) {
                    openLed(LED_CONST_GREEN);
                } else if(status == 2){
                    openLed(LED_GREEN);
                }
                break;
            case 3:
                if (status == 1) {
                    openLed(LED_CONST_BLUE);
                }else if (status == 2){
                    openLed(LED_BLUE);
                }
                break;
            case 4:
                if (status == 1) {
                    // This toggles, so openLED(4, 1) while isOpenLaser is already true turns the
                    // laser off.
                    openLaserLed();
                }
                break;
            case 5:
                if (status == 1) {
                    openFlashLed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closeLED(int led) {
        // Leds 1 to 3 share one path, so closing any of them writes "0" and clears whichever
        // colour is showing.
        switch (led){
            case 1:
            case 2:
            case 3:
                openLed(LED_OFF);
                break;
            case 4:
                // The toggle runs only while the flag is set, so repeated closes do not turn the
                // light back on.
                if(isOpenLaser) {
                    openLaserLed();
                }
                break;
            case 5:
                if(isOpenFlash) {
                    openFlashLed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // The IR light and the night-vision switch always change together, and closeIRCUT mirrors
        // this order.
        openIrLed(true);
        openNightVision(true);
    }

    @Override
    public void closeIRCUT() {
        openIrLed(false);
        openNightVision(false);
    }

    @Override
    public void openAutoIR() {
        // Registers with SENSOR_DELAY_NORMAL and the values 100 and 50. closeAutoIR unregisters
        // through the same CSensor unit.
        CSensor sensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        sensor.registerLightSensor(SensorManager.SENSOR_DELAY_NORMAL, 100, 50);
    }

    @Override
    public void closeAutoIR() {
        CSensor sensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        sensor.unregisterLightListener();
    }

    @Override
    public void exitAppCloseLed() {

    }

    private void openLed(String status) {
        try {
            setPointStatus(LED_DEV, status);

        } catch (Exception e) {
            Log.w(TAG, "indicator light exception:" + e.toString());
            e.printStackTrace();
        }
    }

    private void openFlashLed() {
        try {
            // Writes the opposite of the flag, then flips it. setPointStatus catches its own
            // errors, so the flag flips even when the write does not reach the device.
            if (!isOpenFlash) {
                setPointStatus(FLASH_LED_DEV, "1");
            } else {
                setPointStatus(FLASH_LED_DEV, "0");
            }
            isOpenFlash = !isOpenFlash;
        } catch (Exception e) {
            Log.w(TAG, "flash light exception:" + e.toString());
            e.printStackTrace();
        }
    }

    private void openIrLed(boolean bOpen) {
        try {
            if (bOpen) {
                setPointStatus(IR_LED_DEV, "1");
            } else {
                setPointStatus(IR_LED_DEV, "0");
            }
        } catch (Exception e) {
            Log.w(TAG, "infrared light exception:" + e.toString());
            e.printStackTrace();
        }
    }

    private void openNightVision(boolean bOpen) {
        try {
            if (bOpen) {
                // Writes only when the flag changes, so repeated open or close calls write once.
                // The flag is set before the write.
                if (!isOpenNight) {
                    isOpenNight = true;
                    setPointStatus(NIGHT_VISION_DEV, "2");
                }
            } else {
                if (isOpenNight) {
                    isOpenNight = false;
                    setPointStatus(NIGHT_VISION_DEV, "1");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "night exception:" + e.toString());
            e.printStackTrace();
        }
    }

    private void openLaserLed() {
        try {
            if (!isOpenLaser) {

                setPointStatus(LASER_LED_DEV, "1");
            } else {

                setPointStatus(LASER_LED_DEV, "0");
            }
            isOpenLaser = !isOpenLaser;
        } catch (Exception e) {
            Log.w(TAG, "laser light exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * android.os.ServiceManager is hidden API, so getService is reached by reflection, and the
     * lookup is repeated on every call. If the service or its interface is missing, the request is
     * logged and dropped.
     */
    private void setPointStatus(String led_dev, String status) {
        try {
            @SuppressWarnings("rawtypes")
            Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            @SuppressWarnings("unchecked")
            Method getService = serviceManagerClass.getMethod("getService", String.class);
            IBinder iBinder = (IBinder) getService.invoke(null, "light");
            ILightControl ledControl = null;
            if (iBinder == null) {
                Log.w(TAG, "iBinder is null");
            } else {
                ledControl = ILightControl.Stub.asInterface(iBinder);
            }
            if (null != ledControl) {
                ledControl.setLight(led_dev, status);
            } else {
                Log.w(TAG, "light control is null");
            }
        } catch (Exception e) {
            Log.w(TAG, "setPointStatus exception:" + e.toString());
            e.printStackTrace();
        }
    }
}
