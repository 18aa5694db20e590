/*
 * Hardware profile for a family of body-camera models, chosen by matching Build.MODEL against
 * fixed name lists. init copies the application objects and DeviceManager into fields, sets model
 * defaults and builds the table that ties each hardware key broadcast to a system action; the
 * other instance methods rely on those fields, so init must run first. Camera and feature getters
 * adjust rotations, camera ids, photo sizes and flags for the matched model and fall back to the
 * interface defaults otherwise. The LED methods drive the indicator, laser, flash, IR cut and a
 * timer-driven red/blue strobe, and share the isOpenRedBlueLed, redBlueTimer and isOpenAutoIR
 * state.
 */
package com.mivibex.framework.phl;

import android.app.devicemanager.DeviceManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * mcu, mpu and deviceManager are assigned only in init, so instance methods that use them without
 * a null check need init to have run.
 */
public class DSJA7SPhl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    protected MCUApplication mcu;
    protected MPUApplication mpu;
    private DeviceManager deviceManager;

    private static final String TAG = "A7SPhl";
    /**
     * Broadcast action strings sent by the hardware keys; init uses them as the trigger side of
     * each mBcstEvents entry.
     */
    private static final String PIC_LONG_END = "android.intent.action.LONG_PRESS_PIC_KEY_CANCELED";
    private static final String AUTO_IR_THRESHOLD = "/sys/class/leds/alermled/irambientdata";
    public static final String SOS_LONG = "android.intent.action.LONG_PRESS_SOS_KEY";
    private static final String FN_LONG = "android.intent.action.LONG_PRESS_FN_KEY";
    private static final String MARK_LONG = "android.intent.action.LONG_PRESS_MARK_KEY";
    private static final String PTT_DOWN = "android.intent.action.DOWN_PTT_KEY";
    private static final String PTT_UP = "android.intent.action.UP_PTT_KEY";
    private static final String RECORD = "android.intent.action.PRESS_RECORD_KEY";
    private static final String RECORD_LONG = "android.intent.action.LONG_PRESS_RECORD_KEY";
    private static final String VIDEO = "android.intent.action.PRESS_VIDEO_KEY";
    private static final String VIDEO_LONG = "android.intent.action.LONG_PRESS_VIDEO_KEY";
    private static final String PIC = "android.intent.action.PRESS_PIC_KEY";
    private static final String PIC_LONG = "android.intent.action.LONG_PRESS_PIC_KEY";
    private static final String SOS = "android.intent.action.PRESS_SOS_KEY";
    private static final String FN = "android.intent.action.PRESS_FN_KEY";
    private static final String MARK = "android.intent.action.PRESS_MARK_KEY";
    private static final String HOME = "android.intent.action.CLOSE_SYSTEM_DIALOGS";
    private static final String VIDEO2_SHORT_PRESS = "android.intent.action.PRESS_VIDEO2_KEY";
    private static final String VIDEO2_LONG_PRESS = "android.intent.action.LONG_PRESS_VIDEO2_KEY";
    /**
     * Set by openAutoIR and cleared by closeAutoIR; while true, openLED(7, …) returns at once, so
     * a manual IR toggle cannot override the light-sensor logic.
     */
    private boolean isOpenAutoIR = false;
    /**
     * Wanted state of the red/blue strobe; mode 4 of openLED(6, …) flips it, and closeLED(6) and
     * silence mode clear it.
     */
    private boolean isOpenRedBlueLed = false;
    /**
     * Non-null only while the strobe timer runs; controlRedBlueLight tests it so a second open
     * call starts no second timer.
     */
    private Timer redBlueTimer;
    /**
     * Upper and lower light thresholds that openAutoIR passes to the light sensor registration.
     */
    private int maxLight;
    private int minLight;

    /**
     * True for a model in either name list, and also for a BA280 Pro through isDSJAWM.
     */
    public static boolean isA16() {
        return isOnlyA16() || isDSJAWM();
    }

    /**
     * Exact, case-sensitive match of Build.MODEL, plus any device BA280ProPhl.isBA280Pro()
     * accepts.
     */
    public static boolean isDSJAWM() {
        return Build.MODEL.equals("DSJ-AWM") ||
                Build.MODEL.equals("BA280") ||
                Build.MODEL.equals("g80l_221_v1_fhd") ||
                Build.MODEL.equals("DSJ-G2") ||
                Build.MODEL.equals("DSJ-G512") ||
                Build.MODEL.equals("DSJ-K25") ||
                Build.MODEL.equals("DSJ-A16") ||
                Build.MODEL.equals("DSJ-M9") ||
                Build.MODEL.equals("DSJ-N9") ||
                Build.MODEL.equals("DSJ-S9") ||
                Build.MODEL.equals("DSJ-Y1") ||
                Build.MODEL.equals("DSJ-Z8") ||
                Build.MODEL.equals("DSJ-BA280") ||
                Build.MODEL.equals("DSJ-C310") ||
                Build.MODEL.equals("AWM") ||
                Build.MODEL.equals("ACWT11A1") ||
                Build.MODEL.equals("DSJ-A9") ||
                Build.MODEL.equals("DSJ-TC8") ||
                Build.MODEL.equals("A88-4G") ||
                Build.MODEL.equals("DSJ-A66-4G") ||
                Build.MODEL.equals("DSJ-HPYJ8A1-4G") ||
                BA280ProPhl.isBA280Pro();
    }

    /**
     * None of these names is in isDSJAWM's list, so the isOnlyA16 and isDSJAWM branches below
     * never both apply to a listed model.
     */
    public static boolean isOnlyA16() {
        return Build.MODEL.equals("DSJ-A7S")
                || Build.MODEL.equals("BC310D6")
                || Build.MODEL.equals("BC310D06")
                || Build.MODEL.equals("850")
                || Build.MODEL.equals("DSJ-SGIT1A1")
                || Build.MODEL.equals("DSJ-NR001A1")
                || Build.MODEL.equals("DSJ-YHJ")
                || Build.MODEL.equals("YHJ3.7")
                || Build.MODEL.equals("DSJ-A16-4G")
                || Build.MODEL.equals("A20PRO");

    }

    /**
     * BA280 Pro devices pass isA16 through isDSJAWM but are excluded here, so this profile does
     * not claim them.
     */
    @Override
    public boolean isMatchDevice() {
        return isA16()
                && !BA280ProPhl.isBA280Pro();
    }

    @Override
    public void init(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        deviceManager = DeviceManager.getInstance();
        pttHdxEnable = true;
        // Models in the isDSJAWM list get 1280x720 video, 2560x1440 recording, SD-only storage,
        // night vision index 2 and the Camera2 path; models that are only A16 keep the inherited
        // values.
        if (isDSJAWM()) {
            videoWidth = 1280;
            videoHeight = 720;
            recordWidth = 2560;
            recordHeight = 1440;
            onlyStorageSD = true;
            nightVisionIndex = 2;
            useCamera2 = true;
        }

        //默认4:3
        displayScale = "4/3";
        //悬浮窗功能
        floatingFunction = false;
        startActivity = 1;
        //是否开启降噪
        apmNsEnable = true;
        // The table is rebuilt on every init, so repeated init calls do not add duplicate entries.
        mBcstEvents = new ArrayList<PhlBcstEvent>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), PIC));//拍照
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), RECORD));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), MARK));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.volume.up"), FN));
        // The long-press LED keys differ by family: on these models long record toggles the
        // red/blue strobe (6, mode 4), long mark the laser (4), long video the IR cut (7) and long
        // FN the flash (5); on the others, long record is flash, long mark strobe, long video
        // laser and long FN IR.
        if (isDSJAWM()) {
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(6, 4)), RECORD_LONG));//红蓝灯
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(4, 1)), MARK_LONG));//激光灯
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(7, 1)), VIDEO_LONG));//红外
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(5, 1)), FN_LONG)); //闪光灯
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_LONG));
            // These two models also map the second video key's short press to sys.record, so two
            // keys start recording.
            if (Build.MODEL.equals("g80l_221_v1_fhd") ||
                    Build.MODEL.equals("AWM")) {
                mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO2_SHORT_PRESS));
            }
        } else {
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(5, 1)), RECORD_LONG));//闪光灯
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(6, 4)), MARK_LONG));//红蓝灯
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(4, 1)), VIDEO_LONG));//激光灯
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(7, 1)), FN_LONG)); //红外
        }

        // If the IR cut is already on at startup, the camera path in use is put into mono mode to
        // match the hardware.
        if (deviceManager != null && deviceManager.getIrCutStatus()) {
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                Camera2Proxy.getInstance().setModeMono(true);
            } else {
                CameraHolder.getCameraHolder(mcu).setModeMono(true);
            }
        }

        // Sets the standby indicator at start; see updateBatteryLight for when it actually lights.
        int currentBatteryValue = BVCommonUtils.getCurrentBatteryValue(mcu);
        updateBatteryLight(currentBatteryValue);
    }

    @Override
    public void forceConfig() {
        // 强制设置 AGC 为开启状态
        mcu.getMcuShareDate().setAgcEnable(true);
    }

    /**
     * Only on A16 models: camera index 1 gets 270 and index 4 gets 90; every other case keeps the
     * interface value.
     */
    @Override
    public int getCamera1Rotation(int cameraIndex) {
        int rotation = ICameraFeature.super.getCamera1Rotation(cameraIndex);
        if (isOnlyA16()) {
            if (1 == cameraIndex) {
                // 使图传横屏
                rotation = 270;
            } else if (4 == cameraIndex) {
                // 使图传横屏
                rotation = 90;
            }
        }
        return rotation;
    }

    /**
     * Unlike the Camera1 variant, both index 1 and index 4 get 90 on A16 models.
     */
    @Override
    public int getCamera2Rotation(int cameraIndex) {
        int rotation = ICameraFeature.super.getCamera2Rotation(cameraIndex);
        if (isOnlyA16()) {
            if (1 == cameraIndex) {
                // 使图传横屏
                rotation = 90;
            } else if (4 == cameraIndex) {
                // 使图传横屏
                rotation = 90;
            }
        }
        return rotation;
    }

    /**
     * Index 1 is forced to 0 on every model, while index 4 is forced to 0 only on A16 models.
     */
    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        int rotation = ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
        if (1 == cameraIndex) {
            rotation = 0;
        } else if (4 == cameraIndex) {
            if (isOnlyA16()) {
                rotation = 0;
            }
        }
        return rotation;
    }

    /**
     * Traced: A16 with Camera2 and index 0 gives 270, index 1 gives 180; A16 with Camera1 and
     * index 4 gives 90; an AWM model using Camera2 gives 270 for every index.
     */
    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        int rotation = ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
        if (isOnlyA16()) {
            if (useCamera2) {
                if (0 == cameraIndex) {
                    // 使图传横屏
                    rotation = 270;
                } else if (1 == cameraIndex) {
                    // 使图传横屏
                    rotation = 180;
                }
            } else {
                if (1 == cameraIndex) {
                    // 使图传横屏
                    rotation = 270;
                } else if (4 == cameraIndex) {
                    // 使图传横屏
                    rotation = 90;
                }
            }
        } else {
            if(isDSJAWM() && mcu.getMcuShareDate().isbWhetherUserCamera2()){
                rotation = 270;
            }
        }
        return rotation;
    }

    @Override
    public boolean needCamera2Rotate90() {
        // AWM models never request the extra 90-degree Camera2 rotation; others use the interface
        // answer.
        if (isDSJAWM()) return false;
        return ICameraFeature.super.needCamera2Rotate90();
    }

    @Override
    public int getCamera1Index(int cameraIndex) {
        // Maps logical index 4 to Camera1 id 2 on A16 models, for example getCamera1Index(4)
        // returns 2; every other index is left to the default mapping.
        if (isOnlyA16() && cameraIndex == 4) {
            return 2;
        } else {
            return ICameraFeature.super.getCamera1Index(cameraIndex);
        }
    }

    /**
     * A matched key returns its value directly; any other key, or a matched key whose condition
     * fails (say KEY_HAS_AF_CAMERA on an AWM model), falls through to the interface default with
     * defVal.
     */
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defVal) {
        if (key == ICameraFeature.KEY_CAM2_IMAGE_READER_MAX_IMAGES) {
            // The (T)(Object) cast boxes the value and is unchecked, so a key whose type differs
            // would only fail with a ClassCastException at the caller.
            return (T) (Object) 1;//最大图片数量
        } else if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_MIRROR) {
            if (isOnlyA16() && mcu.getCameraIndex() == 1) {
                return (T) (Object) Boolean.TRUE;
            }
        } else if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
            // Photos are gray when night vision index is 1, which openLED(7) sets when turning IR
            // on, or when the IR cut is on or a color effect is active.
            if (mpu.getMpuShareDate().getNightVisionIndex() == 1 ||
                    getIRState() ||
                    PhlMgr.getInst().isOpenColorEffect()
            ) {
                return (T) (Object) Boolean.TRUE;
            }
        } else if (key == ICameraFeature.KEY_CAM2_DELAY_CLOSE_CAMERA) {
            //是否延迟关闭相机
            return (T) (Object) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_CUSTOM_SILENT_MODE) {
            return (T) (Object) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION) {
            return (T) (Object) 0; // 摄像头录制的图片旋转的角度
        } else if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) (Object) 0; // ZBAR摄像头旋转角度
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) (Object) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) (Object) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_HAS_AF_CAMERA) {
            //支持自动聚焦摄像头
            if (isOnlyA16()) {
                return (T) (Object) Boolean.TRUE;
            }
        } else if (key == ICameraFeature.KEY_CAM2_ALLOW_SUPPORT_2K) {
            long totalMemory = BVCommonUtils.getTotalMemory(mcu);
            Log.i(TAG, "totalMem = " + totalMemory);
            // The L suffix makes the product long: 3 * 1024 * 1024 * 1000 = 3,145,728,000, above
            // Integer.MAX_VALUE, so int arithmetic would overflow to a negative limit.
            if (totalMemory < 3 * 1024 * 1024 * 1000L) {
                return (T) (Object) Boolean.FALSE;
            } else {
                return (T) (Object) Boolean.TRUE;
            }
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defVal);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... args) {
        // The shared FlashUtils.status flag is flipped here, while openLED(5, 1) toggles the flash
        // from its own hardware reading; the mode is ignored for index 5.
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            FlashUtils.status = !FlashUtils.status;
            openLED(5, 1);
            return true;
        }
        // On devices below the memory limit, 2560x1440 record and photo sizes are lowered to
        // 1920x1080 in the CameraParam passed as args[0]; it returns true on every device, so the
        // default handling never runs for this action.
        if (action == ICameraFeature.Action.RESET_CAMERA_PARAM) {
            long totalMemory = BVCommonUtils.getTotalMemory(mcu);
            if (totalMemory < 3 * 1024 * 1024 * 1000L) {
                CameraParam photoParam = (CameraParam) args[0];
                if (photoParam.recordWidth == 2560 && photoParam.recordHeight == 1440) {
                    photoParam.recordWidth = 1920;
                    photoParam.recordHeight = 1080;
                }
                if (photoParam.width == 2560 && photoParam.height == 1440) {
                    photoParam.width = 1920;
                    photoParam.height = 1080;
                }
            }
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, args);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defVal) {
        //获取其他
        if (key == IOtherFeature.KEY_GET_CUSTOM_IMEI) {
            // getUniqueCode already returns "" when it fails, but getImei itself may return null,
            // which is turned into "" here.
            String uniqueCode = getUniqueCode();
            return (T) (uniqueCode == null ? "" : uniqueCode);
        } else if (key == IOtherFeature.KEY_POWER_ON_AUDIO_PLAY_INFO) {
            // 开机提示音
            if (isDSJAWM()) {
                return (T) "开机进入工作模式";
            }
        } else if (key == IOtherFeature.KEY_POWER_OFF_AUDIO_PLAY_INFO) {
            // 关机提示音
            if (isDSJAWM()) {
                return (T) "结束工作";
            }
        } else if (key == IOtherFeature.KEY_CUSTOM_LIGHT_SENSOR_READ_THREAD) {
            // 光敏传感器切换逻辑
            return (T) (Object) Boolean.TRUE;
        } else if (key == IOtherFeature.KEY_DELAY_EXIT_APP) {
            // 是否延迟退出APP
            return (T) (Object) Boolean.TRUE;
        } else if (key == IOtherFeature.KEY_HIDE_MAP_MODULE_IN_ENGLISH) {
            // 英文模式是否隐藏地图模块
            return (T) (Object) Boolean.TRUE;
        } else if (key == IOtherFeature.KEY_FACE_TAKE_PHOTO_ROTATION_ANGLE) {
            // On AWM models face photos rotate 270 under Camera2 and return -1 under Camera1;
            // other models fall through to the default.
            if (isDSJAWM()) {
                if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                    return (T) (Object) 270;
                } else {
                    return (T) (Object) (-1);
                }
            }
        } else if (key == IOtherFeature.KEY_SWITCH_SILENT_MODE_NEED_REBOOT) {
            // 个性化开关视音静默模式 后，是否需要自动重启
            return (T) (Object) Boolean.FALSE;
        } else if (key == IOtherFeature.KEY_FACE_TAKE_FULL_PHOTO_ROTATION_ANGLE) {
            return (T) (Object) (-1);
        } else if (key == IOtherFeature.KEY_SPECIAL_AIRPLANE_MODE) {
            if (isDSJAWM()) {
                return (T) (Object) Boolean.TRUE;
            }
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defVal);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        // Returns true on every model, but only AWM models refresh the indicator.
        if (action == IOtherFeature.Action.CUSTOM_RECV_UNIT_BATTERY) {
            if (isDSJAWM()) {
                updateBatteryLight((Integer) args[0]);
            }
            return true;
        } else if (action == IOtherFeature.Action.CUSTOM_READ_LIGHT_SENSOR) {
            // 自定义读取光传感器数据
            int level = (Integer) args[0];
            int highLevel = (Integer) args[1];
            int lowLevel = (Integer) args[2];
            // Acts only when a camera is open on the API in use, Camera2Proxy for Camera2,
            // otherwise CameraHolder.
            if ((!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mcu).getCount() > 0)
                    || (mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() > 0)) {
                // A manual photo in progress stops the sensor from switching the IR cut.
                if (mcu.getHandPhotoCount() > 0) {
                    return true; //手动拍照，不自动开启IRCUT
                }
                // Hysteresis: with low 30 and high 50, a reading of 20 opens the IR cut, 60 closes
                // it, 40 changes nothing; a failed read returns 0 and so counts as dark for any
                // positive low level.
                int lightSensorValue = this.getLightSensorValue();
                if (lightSensorValue < lowLevel) {
                    //开启红外灯
                    PhlMgr.getmPhl().openIRCUT();
                } else if (lightSensorValue > highLevel) {
                    //关闭红外灯
                    PhlMgr.getmPhl().closeIRCUT();
                }
            }
            return true;
        } else if (action == IOtherFeature.Action.CUSTOM_SET_AIRPLANE_MODE) {
            // 设置飞行模式
            boolean bOn = (boolean) args[0];
            if (deviceManager != null) {
                try {
                    deviceManager.setAirplaneModeOn(bOn);
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "setAirplaneMode error ", e);
                    return false;
                }
            }
        }
        return IOtherFeature.super.interceptOtherAction(action, args);
    }

    /**
     * On AWM models with enhancePhoto, when the first size is under 54,000,000 pixels, 8640x6480
     * (55,987,200 pixels) is put first, so the list opens with a size above the first size given.
     */
    @Override
    public List<Size> getCamera2PhotoResolution(Size[] sizes, boolean enhancePhoto) {
        // 自定义的拍照分辨率
        if (isDSJAWM() && enhancePhoto) {
            int maxSupportPictureSize = 0;
            if (sizes.length > 0) {
                maxSupportPictureSize = sizes[0].getWidth() * sizes[0].getHeight();
            }
            List<Size> re = ICameraFeature.super.getCamera2PhotoResolution(sizes, true);
            if (maxSupportPictureSize > 0 && maxSupportPictureSize < 54000000) {
                re.add(0, new Size(8640, 6480));
            }
            return re;
        } else {
            return ICameraFeature.super.getCamera2PhotoResolution(sizes, enhancePhoto);
        }
    }

    /**
     * Needs at least two supported sizes, since index 1 is read.
     */
    @Override
    public List<Camera.Size> getCamera1PhotoResolution(Camera mCamera, boolean enhancePhoto) {
        // 自定义的拍照分辨率
        if (isDSJAWM() && enhancePhoto) {
            List<Camera.Size> modifySupportPictureSizes = mCamera.getParameters().getSupportedPictureSizes();
            int maxSupportPictureSize = modifySupportPictureSizes.get(0).height * modifySupportPictureSizes.get(0).width;
            // Area of the second size before any insert, since the first insert shifts the list.
            int maxSupportPictureSize1 = modifySupportPictureSizes.get(1).height * modifySupportPictureSizes.get(1).width;

            // 6000 * 6000 = 36,000,000; 8000x4512 is 36,096,000, so it is added only when the
            // first size is smaller than it.
            if (maxSupportPictureSize < 6000 * 6000) {
                modifySupportPictureSizes.add(0, mCamera.new Size(8000, 4512));
            }
            // 6400x4800 is 30,720,000 pixels and is added only when the original second size is
            // under 30,000,000.
            if (maxSupportPictureSize1 < 30000 * 1000) {
                modifySupportPictureSizes.add(1, mCamera.new Size(6400, 4800));
            }

            modifySupportPictureSizes.add(0, mCamera.new Size(8640, 6480));

            // Sorting by area, largest first, makes the insert positions above irrelevant; for
            // example, a first size of 4000x3000 ends as 8640x6480, 8000x4512, 6400x4800, then the
            // rest.
            Collections.sort(modifySupportPictureSizes, (s1, s2) -> Integer.compare(s2.width * s2.height, s1.width * s1.height));
            return modifySupportPictureSizes;
        }
        return ICameraFeature.super.getCamera1PhotoResolution(mCamera, enhancePhoto);
    }

    /**
     * index selects the light; mode only matters for the indicator colors (1 and 2) and the strobe
     * (6); an unknown index does nothing.
     */
    @Override
    public void openLED(int index, int mode) {
        switch (index) {
            case 1:
                // 红灯
                if (mode == 1) {
                    //常亮
                    deviceManager.setFlash(0xffff0000, 1, 0);
                } else if (mode == 2) {
                    //呼吸
                    deviceManager.setFlash(0xffff0000, 1000, 1000);
                }
                break;
            case 2:
                //黄灯
                if (mode == 1) {
                    deviceManager.setFlash(0xffffff00, 1, 0);
                } else if (mode == 2) {
                    deviceManager.setFlash(0xffffff00, 1000, 1000);
                }
                break;
            case 3:
                //绿灯
                if (mode == 1) {
                    deviceManager.setFlash(0xff00ff00, 1, 0);
                } else if (mode == 2) {
                    deviceManager.setFlash(0xff00ff00, 1000, 1000);
                }
                break;
            case 4:
                //激光灯
                deviceManager.laserLightEnabled(!deviceManager.isLaserLightEnabled());
                break;
            case 5:
                //闪光灯
                EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{!deviceManager.getFlashLightStatus()}));
                deviceManager.openFlash(!deviceManager.getFlashLightStatus());
                break;
            case 6:
                //红蓝灯
                if (mode == 1) {
                    isOpenRedBlueLed = true;
                    controlRedBlueLight(true);
                } else if (mode == 4) {
                    //切换开关
                    isOpenRedBlueLed = !isOpenRedBlueLed;
                    controlRedBlueLight(isOpenRedBlueLed);
                }
                Log.d(TAG, "open reddish blue led: " + isOpenRedBlueLed);
                break;
            case 7:
                if (isOpenAutoIR) {
                    // 自动红外开启时不手动切换
                    return;
                }
                boolean status = deviceManager.getIrCutStatus();
                Log.d(TAG, "camera mode: " + deviceManager.getCameraMode()
                        + ", ircut status: " + deviceManager.getIrCutStatus()
                        + ", ir led status:" + deviceManager.getIrLedState());
                // 开关IRCUT实现
                if (status) {
                    //开启了IRCUT，关闭IRCUT
                    mpu.getMpuShareDate().setNightVisionIndex(2);
                    closeIRCUT();
                } else {
                    // 未开启IRCUT,开启IRCUT
                    mpu.getMpuShareDate().setNightVisionIndex(1);
                    openIRCUT();
                }
                EventBusCustom.post(3208);
                break;
        }
    }

    @Override
    public void closeLED(int index) {
        // Red and yellow give back the indicator to standby display; other indices except 6,
        // including green, are ignored.
        switch (index) {
            case 1:
            case 2:
                //余电指示灯要恢复为电量指示
                int updateBatteryLight = BVCommonUtils.getCurrentBatteryValue(mcu);
                updateBatteryLight(updateBatteryLight);
                break;
            case 6:
                Log.d(TAG, "close reddish blue led");
                isOpenRedBlueLed = false;
                controlRedBlueLight(isOpenRedBlueLed);
                break;
        }
    }

    /**
     * Both Camera2Proxy and CameraHolder are set to mono, not just the one in use, so switching
     * camera API keeps the IR state.
     */
    @Override
    public void openIRCUT() {
        Log.i(TAG, "openIRCUT");

        deviceManager.irLedEnable(true);
        deviceManager.irCutEnable(true);
        Camera2Proxy.getInstance().setModeMono(true);
        CameraHolder.getCameraHolder(mcu).setModeMono(true);
    }

    @Override
    public void closeIRCUT() {
        Log.i(TAG, "closeIRCUT");
        deviceManager.irLedEnable(false);
        deviceManager.irCutEnable(false);
        Camera2Proxy.getInstance().setModeMono(false);
        CameraHolder.getCameraHolder(mcu).setModeMono(false);
    }

    /**
     * Thresholds are 50 high and 49 low on AWM models and 50/30 elsewhere; this only registers the
     * sensor and does not itself change the IR cut.
     */
    @Override
    public void openAutoIR() {
        isOpenAutoIR = true;
        maxLight = 50;
        if (DSJA7SPhl.isDSJAWM()) {
            minLight = 49;
        } else {
            minLight = 30;
        }
        CSensor cs = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        cs.registerLightSensor(2, maxLight, minLight);
    }

    @Override
    public void closeAutoIR() {
        isOpenAutoIR = false;
        CSensor cs = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        cs.unregisterLightListener();
    }

    /**
     * The strobe is stopped only if flagged on, while flash and laser are switched off without
     * checking.
     */
    @Override
    public void exitAppCloseLed() {
        if (isOpenRedBlueLed) {
            controlRedBlueLight(false);
        }
        deviceManager.openFlash(false);
        deviceManager.laserLightEnabled(false);
    }

    /**
     * Reads PhlMgr.getmPhl().ledStatus, keyed by LED index with the mode as value; entering
     * silence mode switches off each recorded light whose hardware is still on, and leaving it
     * replays the recorded ones.
     */
    @Override
    public void silenceModeResetLed(boolean bIsMode) {
        if (bIsMode) {
            Log.i(TAG, "静默模式开启");
            if (PhlMgr.getmPhl().ledStatus.containsKey(7)) {
                if (deviceManager.getIrCutStatus()) {
                    Log.i(TAG, "关闭红外灯");
                    deviceManager.irLedEnable(false);
                    deviceManager.irCutEnable(false);
                    Camera2Proxy.getInstance().setModeMono(false);
                    CameraHolder.getCameraHolder(mcu).setModeMono(false);
                    mpu.getMpuShareDate().setNightVisionIndex(2);
                }
            }
            deviceManager.setFlash(0xFF000000, 0, 1);//关闭所有灯
            if (PhlMgr.getmPhl().ledStatus.containsKey(6)) {
                isOpenRedBlueLed = false;
                controlRedBlueLight(isOpenRedBlueLed);
            }
            if (PhlMgr.getmPhl().ledStatus.containsKey(5)) {
                if (deviceManager.getFlashLightStatus()) {
                    Log.i(TAG, "关闭白光灯");
                    EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{false}));
                    deviceManager.openFlash(false);
                    FlashUtils.status = false;
                }
            }
            if (PhlMgr.getmPhl().ledStatus.containsKey(4)) {
                if (deviceManager.isLaserLightEnabled()) {
                    Log.i(TAG, "关闭镭射灯");
                    deviceManager.laserLightEnabled(false);
                }
            }
        } else {
            Log.i(TAG, "静默模式关闭");
            boolean isUpdateBatteryLight = false;
            // Iterates over a copy because entries are removed from ledStatus inside the loop,
            // which would otherwise throw ConcurrentModificationException.
            HashMap<Integer, Integer> map = new HashMap<>(PhlMgr.getmPhl().ledStatus.size());
            map.putAll(PhlMgr.getmPhl().ledStatus);
            for (int color : map.keySet()) {
                Log.i(TAG, "color=" + color);
                if (color == 1) {
                    isUpdateBatteryLight = true;
                }
                if (color == 2) {
                    isUpdateBatteryLight = true;
                }
                // Laser, flash and strobe are dropped from the record rather than restored, so
                // they stay off after silence mode.
                if (color == 4 ||
                        color == 5 ||
                        color == 6
                ) {
                    PhlMgr.getmPhl().ledStatus.remove(color);
                    continue;
                }
                // Indicator entries replay with their saved mode, so a red breathing light resumes
                // breathing.
                int mode = PhlMgr.getmPhl().ledStatus.get(color);
                openLED(color, mode);
            }
            // If no red or yellow entry was restored, the green standby blink returns.
            if (!isUpdateBatteryLight) {
                Log.i(TAG, "开启待机指示灯");
                updateBatteryLight(BVCommonUtils.getCurrentBatteryValue(mcu));
            }
        }
    }

    /**
     * Returns "" when DeviceManager is missing or throws.
     */
    @Override
    public String getUniqueCode() {
        if (deviceManager != null) {
            try {
                return deviceManager.getImei();
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                return "";
            }
        }
        return "";
    }

    /**
     * Silence mode leaves every light off; otherwise green blinks only while neither video nor
     * audio recording is active.
     */
    public void updateBatteryLight(int battery) {
        if (mcu.getMcuShareDate().isSilenceModeEnable()) {
            Log.i("SILENCE_MODE", "静默模式");
            //静默模式，全灭
        } else if (!mpu.getMpuShareDate().isRecord() && !mpu.getMpuShareDate().isAudio()) {
            //绿灯闪烁
            deviceManager.setFlash(0xff00ff00, 1000, 2000);
        }
    }

    /**
     * Value comes from getProximitySensorValue; 0 is returned when DeviceManager is missing or
     * throws.
     */
    public int getLightSensorValue() {
        int value = 0;
        if (deviceManager != null) {
            try {
                value = deviceManager.getProximitySensorValue();
                Log.d(TAG, "value = " + value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Static and fetches its own DeviceManager, so it works without init.
     */
    public static boolean getIRState() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        return deviceManager.getIrCutStatus();
    }

    /**
     * Same source as getUniqueCode but returns null instead of "" on failure.
     */
    public String getIMEI() {
        String imei = null;
        if (deviceManager != null) {
            try {
                imei = deviceManager.getImei();
            } catch (Exception e) {
                imei = null;
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        return imei;
    }

    /**
     * Opening starts a Timer that fires at once and then every 200 ms, switching the strobe colour
     * each tick through flag, so one red-and-blue cycle takes 400 ms.
     */
    private void controlRedBlueLight(boolean open) {
        if (open) {
            if (redBlueTimer == null) {
                redBlueTimer = new Timer();
                redBlueTimer.schedule(new TimerTask() {
                    private boolean flag = false;

                    @Override
                    public void run() {
                        flag = !flag;
                        if (flag) {
                            deviceManager.setStrobeLightStatus(0xffff0000, true, true);
                        } else {
                            deviceManager.setStrobeLightStatus(0xff0000ff, true, true);
                        }
                    }
                }, 0, 200);
            }
        } else {
            // Closing cancels the timer and clears the field, then sends two strobe settings 100
            // ms apart on a new thread, so the caller is not blocked by the sleep.
            if (redBlueTimer != null) {
                redBlueTimer.cancel();
                redBlueTimer = null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deviceManager.setStrobeLightStatus(0xffff00ff, false, false);
                        SystemClock.sleep(100);
                        deviceManager.setStrobeLightStatus(0xffffffff, false, false);
                    }
                }).start();
            }
        }
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defVal) {
        // The SOS alarm-time layout is shown on every matched model; the stabilization key is
        // enabled only on AWM models.
        if (key == IUIFeature.AlarmTypeSettingActivity_sosAlarmTimeLayout_setVisibility) {
            return (T) (Object) Boolean.TRUE;
        } else if (key == KEY_SPECIAL_VIDEO_STABILIZATION && DSJA7SPhl.isDSJAWM()) {
            return (T) (Object) Boolean.TRUE;
        }
        return IUIFeature.super.getUIGlobalFeature(key, defVal);
    }
}
