/*
 * Adapts the shared peripheral layer to four device models. init binds broadcast key actions to
 * system actions. The camera hooks return per-index rotation, mirroring and feature flags. The
 * LED, infrared and flashlight methods drive hardware by sending broadcasts. Infrared state lives
 * in the static isIROpen, which openIRCUT and closeIRCUT set and which the light-sensor hook and
 * the gray-photo feature read; isAutoIrOpen blocks the manual infrared toggle in openLED. context
 * and mcu are only assigned in init, so init must run before any LED, infrared, flashlight or
 * mirror-feature call.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEvent;
import android.os.Build;
import android.util.Log;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcp.sdk.rtk.BVRtk;
import com.mivibex.service.MCUApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ZS512Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {

    /**
     * Public key action strings; init pairs each of them with a system action through
     * PhlBcstEvent.
     */
    public static final String FN_DOWN = "com.android.KEYCODE_F7.ACTION_DOWN";
    public static final String FN_UP = "com.android.KEYCODE_F7.ACTION_UP";
    public static final String PTT_DOWN = "com.android.KEYCODE_F2.ACTION_DOWN";
    public static final String PTT_UP = "com.android.KEYCODE_F2.ACTION_UP";
    public static final String SOS_DOWN = "com.android.KEYCODE_F1.ACTION_DOWN";
    public static final String SOS_UP = "com.android.KEYCODE_F1.ACTION_UP";
    public static final String VIDEO_DOWN = "com.android.KEYCODE_F6.ACTION_DOWN";
    public static final String VIDEO_UP = "com.android.KEYCODE_F6.ACTION_UP";
    public static final String VIDEO_DOWN1 = "com.android.KEYCODE_F9.ACTION_DOWN";
    public static final String VIDEO_UP1 = "com.android.KEYCODE_F10.ACTION_DOWN";
    private final String TAG = ZS512Phl.class.getSimpleName();
    private final String SNAPSHOT_DOWN = "com.android.KEYCODE_F3.ACTION_DOWN";
    private final String SNAPSHOT_UP = "com.android.KEYCODE_F3.ACTION_UP";
    private final String AUDIO_DOWN = "com.android.KEYCODE_F4.ACTION_DOWN";
    private final String AUDIO_UP = "com.android.KEYCODE_F4.ACTION_UP";
    private final String MARK_DOWN = "com.android.KEYCODE_F5.ACTION_DOWN";
    private final String MARK_UP = "com.android.KEYCODE_F5.ACTION_UP";
    /**
     * Action of the broadcast that setLight sends, carrying lightColor and lightStatus extras.
     */
    private final String POC_BATTERY_LIGHT = "yaoyou.cmccpoc.light.changed";
    /**
     * Bare-action broadcasts that sendBroadcast emits for infrared control; openAutoIR on TC-VIE
     * uses the auto one.
     */
    private final String BROADCAST_INFRARED_OPEN = "com.android.infrared.open";
    private final String BROADCAST_INFRARED_CLOSE = "com.android.infrared.close";
    private final String BROADCAST_INFRARED_AUTO = "com.android.infrared.auto";
    private final String BROADCAST_LASER_OPEN = "com.android.laser.open";
    private final String BROADCAST_LASER_CLOSE = "com.android.laser.close";
    /**
     * Ultraflash open and close broadcasts, toggled by openLED case 6 and closed by
     * exitAppCloseLed.
     */
    private final String BROADCAST_ULTRAFLASH_OPEN = "com.android.ultraflash.open";
    private final String BROADCAST_ULTRAFLASH_CLOSE = "com.android.ultraflash.close";
    /**
     * Action of the flashlight broadcast built by setFlashLight, with extra "on" set to 1 or 0.
     */
    private final String FLASH_LIGHT = "android.intent.action.flash_light";
    /**
     * Color codes passed as lightColor by setLight; openLED sends only red breath, blue breath and
     * steady green.
     */
    private final int LIGHT_RED = 1;
    private final int LIGHT_GREEN = 2;
    private final int LIGHT_BLUE = 3;
    private final int LIGHT_RED_BREATH = 4;
    private final int LIGHT_GREEN_BREATH = 6;
    private final int LIGHT_BLUE_BREATH = 5;
    /**
     * Values passed as lightStatus; this class only ever sends the open state.
     */
    private final int LIGHT_STATE_CLOSE = 0;
    private final int LIGHT_STATE_OPEN = 1;
    /**
     * Static, so every instance shares one infrared state. It is set only by openIRCUT and
     * closeIRCUT and read by the gray-photo feature, the light-sensor hook and the manual toggle.
     */
    public static boolean isIROpen; //红外LED
    private Context context;
    private MCUApplication mcu;
    /**
     * True while automatic infrared is active; while it is set, the infrared toggle in openLED
     * returns early without changing anything.
     */
    private boolean isAutoIrOpen = false;
    /**
     * Remembers which ultraflash broadcast openLED sent last, so each press alternates open and
     * close; exitAppCloseLed resets it to false.
     */
    private boolean isOpenReddishBlue = false;
    /**
     * Cached reflective handle to SystemProperties.get, looked up on first use by
     * getSystemPropertiesString.
     */
    private Method getStringMethod = null;

    /**
     * Exact, case-sensitive match of Build.MODEL against four model strings; isMatchDevice
     * delegates here.
     */
    public static boolean isZS512() {
        return Build.MODEL.equals("ZS512") || Build.MODEL.equals("TC-VIE") ||
                Build.MODEL.equals("DSJ-6W") || Build.MODEL.equals("DSJ-DDRD805A1");
    }

    @Override
    public boolean isMatchDevice() {
        return isZS512();
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // Assumes the application object is an MCUApplication; any other type makes this cast
        // throw ClassCastException.
        mcu = (MCUApplication) context.getApplicationContext();
        // 开启PTT HDX
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        useCamera2 = true;
        // A new list replaces any earlier one, so calling init again does not duplicate the
        // entries.
        mBcstEvents = new ArrayList<>();
        // 视频广播配置
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_DOWN1));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_UP1));
        // 录音广播配置
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_DOWN));
        // 拍照广播配置
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), SNAPSHOT_DOWN));
        // SOS按下广播配置
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_DOWN));
        // SOS放开广播配置
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_UP));
        // PTT按下广播配置
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
        // PTT放开广播配置
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));
        // MARK按下广播配置（打点）
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), MARK_DOWN));
        // FN按下广播配置
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), FN_DOWN));
        // FN放开广播配置
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), FN_UP));
    }

    @Override
    public int getCamera1Rotation(int cameraIndex) {
        // Index 1 maps to 90 for the camera1 path but 270 for the camera2 path (see
        // getCamera2Rotation).
        if (cameraIndex == 1) {
            return 90;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        if (cameraIndex == 1) {
            return 270;
        }
        if (cameraIndex == 4) {
            return 90;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraIndex);
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        // Indexes 1 and 4 render unrotated; every other index uses the interface default.
        if (cameraIndex == 1 || cameraIndex == 4) {
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // Only camera 0 with Camera2 and camera 1 with Camera1 get 270; all other combinations use
        // the default.
        if (useCamera2) {
            if (cameraIndex == 0) {
                return 270;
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
        // Only index 1 is forced to mirror; other indexes defer to the default, which may also
        // return true.
        if (cameraIndex == 1) {
            return true;
        }
        return ICameraFeature.super.needCamera1Mirror(cameraIndex);
    }

    @Override
    public int getCamera1Index(int cameraIndex) {
        // Index 4 is opened as camera1 index 2; every other index uses the default
        // mapping.
        if (cameraIndex == 4) {
            return 2;
        }
        return ICameraFeature.super.getCamera1Index(cameraIndex);
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        if (key == KEY_CUSTOM_INITIR_1) {
            return (T) (Object) Boolean.TRUE;
        }
        if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_MIRROR) {
            // Reads mcu, so init must have run before this key is queried.
            if (mcu.getCameraIndex() == 1) {
                return (T) (Object) Boolean.TRUE;
            }
        } else if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
            if (isIROpen) {
                return (T) (Object) Boolean.TRUE;
            }
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) (Object) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) (Object) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_HAS_AF_CAMERA) {
            return (T) (Object) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... args) {
        // Flips the shared FlashUtils.status and broadcasts the new value. Returning true reports
        // the action as handled here.
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            // 切换手电筒状态
            FlashUtils.status = !FlashUtils.status;
            setFlashLight(FlashUtils.status);
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, args);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if (key == IOtherFeature.KEY_RTK_NEED_REQUEST_LOCATION) {
            return (T) (Object) Boolean.TRUE;
        }
        if (key == IOtherFeature.KEY_CUSTOM_HANDLER_INIT_ZOOM_PROGRESS) {
            return (T) (Object) Boolean.TRUE;
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        if (action == IOtherFeature.Action.RTK_SET_PATH) {
            // Points BVRtk at a fixed serial device path and reports the action as handled.
            BVRtk.getInstance().setPath("/dev/ttyS2");
            return true;
        }
        if (action == IOtherFeature.Action.CUSTOM_PROCESS_LIGHT_SENSOR) {
            // Expects args[0] to be a SensorEvent; a missing or differently typed argument throws.
            SensorEvent event = (SensorEvent) args[0];
            float electric = event.values[0];
            // Hysteresis: a reading below 3 turns infrared on, above 5 turns it off, and 3 to 5
            // leaves it alone, so a reading of 4 never toggles. The isIROpen checks skip calls
            // when infrared is already in the target state. The calls go to the active profile
            // from PhlMgr, not necessarily this instance.
            if (electric < 3 && !isIROpen) {
                PhlMgr.getmPhl().openIRCUT();
            } else if (electric > 5 && isIROpen) {
                PhlMgr.getmPhl().closeIRCUT();
            }
            return true;
        }
        return IOtherFeature.super.interceptOtherAction(action, args);
    }

    @Override
    public void openLED(int ledName, int ledMode) {
        // ledName selects the light and ledMode must equal the one mode that light accepts. Any
        // other pair, such as ledName 1 with ledMode 1, or an unlisted ledName, does nothing.
        switch (ledName) {
            case 1:
                //红色呼吸
                if (ledMode == 2) {
                    setLight(LIGHT_RED_BREATH, LIGHT_STATE_OPEN);
                }
                break;
            case 2:
                //蓝色呼吸
                if (ledMode == 2) {
                    setLight(LIGHT_BLUE_BREATH, LIGHT_STATE_OPEN);
                }
                break;
            case 3:
                //绿色常亮
                if (ledMode == 1) {
                    setLight(LIGHT_GREEN, LIGHT_STATE_OPEN);
                }
                break;
            case 5:
                if (ledMode == 4) {
                    FlashUtils.getInstance(context).setFlashModel();
                }
                break;
            case 6:
                if (ledMode == 4) {
                    // Flips the remembered state first, then sends the broadcast that matches the
                    // new value.
                    isOpenReddishBlue = !isOpenReddishBlue;
                    sendBroadcast(isOpenReddishBlue ? BROADCAST_ULTRAFLASH_OPEN : BROADCAST_ULTRAFLASH_CLOSE);
                }
                break;
            case 7:
                //红外切换，自动红外开启时不处理
                if (ledMode == 4) {
                    if (isAutoIrOpen) {
                        return;
                    }
                    if (!isIROpen) {
                        openIRCUT();
                    } else {
                        closeIRCUT();
                    }
                    // Stores 1 when infrared is now on and 2 when it is off, then posts event
                    // 3208.
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(isIROpen ? 1 : 2);
                    EventBusCustom.post(3208);
                }
                break;
        }
    }

    @Override
    public void closeLED(int ledName) {

    }

    @Override
    public void openIRCUT() {
        // The flag is set on every model, but TC-VIE gets only the broadcast and no mono switch.
        isIROpen = true;
        sendBroadcast(BROADCAST_INFRARED_OPEN);
        // 这些机型需要打开单色模式
        if (Build.MODEL.equals("ZS512") || Build.MODEL.equals("DSJ-6W")
                || Build.MODEL.equals("DSJ-DDRD805A1")) {
            // Sets mono on both the Camera2 proxy and the camera holder, so the camera1 and
            // camera2 paths stay in step.
            Camera2Proxy.getInstance().setModeMono(true);
            CameraHolder.getCameraHolder(mcu).setModeMono(true);
        }
    }

    @Override
    public void closeIRCUT() {
        isIROpen = false;
        sendBroadcast(BROADCAST_INFRARED_CLOSE);
        // 这些机型需要取消单色模式
        if (Build.MODEL.equals("ZS512") || Build.MODEL.equals("DSJ-6W")
                || Build.MODEL.equals("DSJ-DDRD805A1")) {
            Camera2Proxy.getInstance().setModeMono(false);
            CameraHolder.getCameraHolder(mcu).setModeMono(false);
        }
    }

    @Override
    public void openAutoIR() {
        // On ZS512, DSJ-6W and DSJ-DDRD805A1, auto infrared registers a light-sensor listener, and
        // the flag guard stops a second registration. TC-VIE sends the auto broadcast on every
        // call. Other models are left unchanged.
        if (Build.MODEL.equals("ZS512") || Build.MODEL.equals("DSJ-6W")
                || Build.MODEL.equals("DSJ-DDRD805A1")) {
            if (!isAutoIrOpen) {
                isAutoIrOpen = true;
                ((CSensor) (SysMgr.getInst().getUnit(CSensor.class.getName()))).
                        registerLightSensor(2, 5, 3);
            }
        } else if (Build.MODEL.equals("TC-VIE")) {
            isAutoIrOpen = true;
            sendBroadcast(BROADCAST_INFRARED_AUTO);
        }
    }

    @Override
    public void closeAutoIR() {
        // Undoes openAutoIR per model. It does not reset isIROpen, so infrared stays in whatever
        // state the sensor last set.
        if (Build.MODEL.equals("ZS512") || Build.MODEL.equals("DSJ-6W")
                || Build.MODEL.equals("DSJ-DDRD805A1")) {
            isAutoIrOpen = false;
            ((CSensor) (SysMgr.getInst().getUnit(CSensor.class.getName()))).unregisterLightListener();
        } else if (Build.MODEL.equals("TC-VIE")) {
            isAutoIrOpen = false;
            sendBroadcast(BROADCAST_INFRARED_CLOSE);
        }
    }


    @Override
    public void exitAppCloseLed() {
        // Turns off the flashlight and sends the ultraflash close broadcast on exit;
        // isOpenReddishBlue is reset to match.
        setFlashLight(false);
        sendBroadcast(BROADCAST_ULTRAFLASH_CLOSE);
        isOpenReddishBlue = false;
    }

    /**
     * 设置LED显示状态
     *
     * @param color LED灯颜色 红：LIGHT_RED、绿：LIGHT_GREEN、蓝：LIGHT_BLUE、
     *              红色呼吸：LIGHT_RED_BREATH、蓝色呼吸：LIGHT_BLUE_BREATH
     * @param state 状态    关：LIGHT_STATE_CLOSE、开：LIGHT_STATE_OPEN
     */
    private void setLight(int color, int state) {
        Intent intent = new Intent();
        intent.setAction(POC_BATTERY_LIGHT);
        intent.putExtra("lightColor", color);
        intent.putExtra("lightStatus", state);
        context.sendBroadcast(intent);
    }

    private void sendBroadcast(String msg) {
        // Sends a broadcast carrying only the action, with no extras.
        context.sendBroadcast(new Intent(msg));
    }

    public void setFlashLight(boolean open) {
        // Sends the flashlight broadcast and also posts EventBus message 3141 carrying the
        // boolean. It does not touch FlashUtils.status.
        Intent intent = new Intent(FLASH_LIGHT);
        if (open) {
            intent.putExtra("on", 1);
        } else {
            intent.putExtra("on", 0);
        }
        context.sendBroadcast(intent);
        EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{open}));
    }

    @Override
    public String getUniqueCode() {
        // Reads ro.serialno with an empty default. A serial equal to 0123456789ABCDEF returns an
        // empty string, and so does a failed lookup.
        String serial = getSystemPropertiesString("ro.serialno", "");
        if (!"0123456789ABCDEF".equals(serial)) {
            return serial;
        }
        return "";
    }

    private String getSystemPropertiesString(String key, String defaultValue) {
        // SystemProperties is not public SDK API, so it is reached by reflection, and the Method
        // is cached after the first lookup. Any failure, such as a missing class or method, is
        // logged and returns defaultValue.
        try {
            if (getStringMethod == null) {
                Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                getStringMethod = SystemProperties.getMethod("get", String.class, String.class);
            }
            // get is static, so invoke takes null as the receiver.
            return (String) getStringMethod.invoke(null, key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "getSystemPropertiesString error: " + e.toString());
            return defaultValue;
        }
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        // Only this UI key is overridden to TRUE; all others use the interface default.
        if (key == GpsSettingActivity_rtkRootLayout_setVisibility) {
            return (T) (Object) Boolean.TRUE;
        }
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }
}
