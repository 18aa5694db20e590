/*
 * Adapts the shared app framework to a family of devices picked out by exact Build.MODEL strings,
 * and further splits them into four model groups (isL310, isD01M, isD01_Low, isD01), with every
 * other matched model taking the else branches. init must run first: it fills the configuration
 * fields inherited from IPhl, repoints the static sysfs paths for some groups, registers the
 * locale/USB receiver and stores the context, mcu and mpu that every other method dereferences.
 * The feature getters and intercept methods return a per-model override for known keys or actions
 * and otherwise fall through to the interface default. All LED, laser, IR and IR-cut control ends
 * in C310LedAction, which writes one byte to a device file. Flashing patterns and automatic IR-cut
 * run on background threads that stop when a static flag is cleared or a newer thread bumps the
 * matching generation counter. exitAppCloseLed resets every light and unregisters the receiver,
 * closing what init opened.
 */
package com.mivibex.framework.phl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.common.MCULanguage;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.IAudioFeature;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.storage.UMSControl;
import com.mivibex.update.RemoteUpgradeManager;
import com.tf.service.CustomServiceManager;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the camera, UI, audio and other feature interfaces in one class, so a key or action
 * that is not matched by a branch always ends in the matching interface's default method.
 */
public class C310Phl extends IPhl implements ICameraFeature, IUIFeature, IAudioFeature, IOtherFeature {
    /**
     * Registered with the locale receiver to trigger mass-storage entry, and also sent with a
     * ".finish" suffix one second after CUSTOM_ENTRY_MASS_STORAGE is intercepted.
     */
    private static final String C310_USB_DISK_ACTION = "android.intent.action.exit.mcp";
    /**
     * init registers this action as a broadcast event mapped to the "sys.customized" system
     * action.
     */
    public static final String C310_Key_Action = "android.intent.action.SIDE_KEY_INTENT";
    /**
     * Whether the IR light is on; static and public, so manual open/close, LedReset and the auto
     * IR-cut thread all read and write the same value.
     */
    public static boolean C310LightIRFlag;
    /**
     * Also serve as the loop conditions of the flashing threads: clearing one stops its thread at
     * the top of the next cycle.
     */
    private static boolean C310LightLaserFlag;
    private static boolean C310RedBlueAlarmFlashFlag;
    private static boolean C310RedFlashFlag;
    private static boolean C310YellowFlashFlag;
    /**
     * Not final because init overwrites these for the isD01_Low, isL310 and isD01 groups; being
     * static, the new paths then hold for the whole process.
     */
    private static String C310_RED_LED_DEV = "/sys/class/leds/red/brightness";
    private static String C310_GREEN_LED_DEV = "/sys/class/leds/green/brightness";
    private static String C310_ALARM_RED_LED_DEV = "/sys/class/leds/jsd_red/brightness";
    private static String C310_ALARM_BLUE_LED_DEV = "/sys/class/leds/jsd_blue/brightness";
    private static String C310_LIGHT_IR_DEV = "/sys/bus/platform/devices/light_ir/enable";
    private static String C310_LIGHT_IR_CUT_DEV = "/sys/bus/platform/devices/cam_ir_cut/enable";
    private static String C310_LIGHT_LASER_DEV = "/sys/bus/platform/devices/light_laser/enable";
    /**
     * The auto IR-cut loop parses the first line of this file as the current light value and
     * compares it with the two threshold files below.
     */
    private static String C310_LIGHT_PERCEPTION_DEV = "/sys/bus/platform/devices/light_sensor/value";
    private static String C310_LIGHT_IR_HIGH = "/sys/bus/platform/devices/light_sensor/high_illum"; // 高阈值
    private static String C310_LIGHT_IR_LOW = "/sys/bus/platform/devices/light_sensor/low_illum";// 低阈值
    /**
     * Copied into the C310_* path fields by init for the isD01_Low, isL310 and isD01 groups; the
     * sensor paths are not replaced from this set.
     */
    private static final String D01_LOW_RED_LED_DEV = "sys/light_if/red";
    private static final String D01_LOW_GREEN_LED_DEV = "sys/light_if/green";
    private static final String D01_LOW_BLUE_LED_DEV = "sys/light_if/blue";
    private static final String D01_LOW_ALARM_RED_LED_DEV = "sys/light_if/jsd_red";
    private static final String D01_LOW_ALARM_BLUE_LED_DEV = "sys/light_if/jsd_blue";
    private static final String D01_LOW_IR_DEV = "sys/light_if/ir";
    private static final String D01_LOW_IR_CUT_DEV = "sys/light_if/cam_ir_cut";
    private static final String D01_LOW_LASER_DEV = "sys/light_if/laser";
    private static final String D01_LOW_IR_LEVEL_DEV = "sys/light_if/ir_level";

    /**
     * LIGHT_OFF is written to switch any device off; C310LedAction chooses between LIGHT_ON and
     * C310_LIGHT_ON for switching on by model and device.
     */
    private static final byte[] LIGHT_ON = "1".getBytes();
    private static final byte[] LIGHT_OFF = "0".getBytes();
    private static final byte[] C310_LIGHT_ON = "6".getBytes();
    /**
     * Loop condition of the auto IR-cut thread; set under the class lock in openAutoIR and cleared
     * by closeAutoIR or by the thread itself on exit.
     */
    private static boolean AUTO_IRCUT_THREAD_RUNING = false;
    /**
     * Each thread start increments its counter and keeps the new value; a thread whose value no
     * longer matches exits at its next check. Example: thread 3 is running, openAutoIR runs again
     * and makes it 4, so thread 3 leaves its loop and the new thread 4 carries on.
     */
    private static volatile int autoIrCutGeneration = 0;
    /**
     * Separate counters per flash kind, so restarting one pattern never stops a thread of another;
     * both red/blue variants share one counter.
     */
    private static volatile int redBlueFlashGeneration, redFlashGeneration, yellowFlashGeneration;
    private static final String TAG = "C310LedControl";
    /**
     * Torch device written by L310LightFlashAction; init never remaps it.
     */
    private static final String L310_LIGHT_FLASH_DEV = "/dev/torchlight";

    /**
     * Used in place of the original sensor and threshold paths only for the isL310 and isD01
     * groups.
     */
    private static final String L310_LIGHT_PERCEPTION_DEV = "/sys/light_if/als_raw";
    private static final String L310_LIGHT_IR_HIGH = "/sys/light_if/als_high_thrd";
    private static final String L310_LIGHT_IR_LOW = "/sys/light_if/als_low_thrd";
    /**
     * True for a fixed list of exact model strings plus every model of the four groups;
     * isMatchDevice returns this value.
     */
    public static boolean isC310() {
        return (Build.MODEL.equals("C310") || Build.MODEL.equals("ZXAN10pro") || Build.MODEL.equals("CL310A") ||
                Build.MODEL.equals("DSJ-G5") || Build.MODEL.equals("DSJ-ACWG5A1") || Build.MODEL.equals("DSJ-TC9") ||
                isD01M() || isD01_Low() || Build.MODEL.equals("DSJ-BVSC3A1") || Build.MODEL.equals("C240") || isL310()||
                isD01());
    }
    /**
     * Exact, case-sensitive model comparisons; the four group predicates share no model string, so
     * at most one of them is true.
     */
    public static boolean isL310()
    {
        return Build.MODEL.equals("L310") || Build.MODEL.equals("DSJ-G5PRO") || Build.MODEL.equals("BC310L")
                || Build.MODEL.equals("DSJ-UFOC1A2");
    }

    public static boolean isD01M() {
        return Build.MODEL.equals("D01M") || Build.MODEL.equals("BC310D") || Build.MODEL.equals("BC310D01");
    }

    public static boolean isD01_Low() {
        return Build.MODEL.equals("Z611") || Build.MODEL.equals("D18");
    }

    public static boolean isD01() {
        return Build.MODEL.equals("D01") || Build.MODEL.equals("D6") || Build.MODEL.equals("BC310D-Pro");
    }
    /**
     * Set only in init; every method below that uses them assumes init has already run.
     */
    private Context context;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private SharedPreferences share;
    private Vibrator vibrator;
    @Override
    public boolean isMatchDevice() {
        return isC310();
    }


    /**
     * Casts the application context to MCUApplication, so a context whose application is another
     * class throws ClassCastException here.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        share = context.getSharedPreferences(
                context.getString(R.string.MCUShareXML), 0);
        vibrator = (Vibrator) mcu.getSystemService("vibrator");
        pttHdxEnable = true;
        // isD01 gets fixed preview and record sizes and H265 and leaves autoIrCut at its inherited
        // value; every other model turns autoIrCut on instead.
        if (isD01()) {
            videoWidth = 1280;
            videoHeight = 720;
            recordWidth = 1920;
            recordHeight = 1080;
            transEncodeType = 1; // h265
            recordEncodeType = 1; // h265
            nightVisionIndex = 2; // 关闭
            apmNsEnable = true;
        } else {
            autoIrCut = true;
        }
        // One model string of the isD01M group additionally enables pttHdx28181.
        if (Build.MODEL.equals("BC310D01")) {
            pttHdx28181 = true;
        }
        displayScale = "4/3"; // 分辨率比例默认使用4/3
        floatingFunction = false;//不需要悬浮按钮功能
        startActivity = 1;//默认切换到视频模块
        onlyStorageSD = true;
        // randomFrame is set for three groups, but useCamera2 only for isD01_Low and isD01, so
        // isD01M models keep the inherited camera API choice.
        if (isD01M() || isD01_Low()||isD01()) {
            randomFrame = true;
        }
        if (isD01_Low()||isD01()) {
            useCamera2 = true;
        }

        autoRecordVideo = false;

        // New lists on each init: a broadcast of C310_Key_Action maps to "sys.customized", ENTER
        // to "sys.snapshot" and KEYCODE_4 to "sys.record".
        mKeyEvents = new ArrayList<>();
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), C310_Key_Action));
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_ENTER, 1, new SystemAction("sys.snapshot")));
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_4, 1, new SystemAction("sys.record")));

        // Must come before any LED call, since C310LedAction writes to whichever path the static
        // fields hold; isD01_Low swaps only the light paths, while isL310 and isD01 also swap the
        // sensor and threshold paths.
        if (isD01_Low() || isL310() || isD01()) {
            C310_RED_LED_DEV = D01_LOW_RED_LED_DEV;
            C310_GREEN_LED_DEV = D01_LOW_GREEN_LED_DEV;
            C310_ALARM_RED_LED_DEV = D01_LOW_ALARM_RED_LED_DEV;
            C310_ALARM_BLUE_LED_DEV = D01_LOW_ALARM_BLUE_LED_DEV;
            C310_LIGHT_IR_DEV = D01_LOW_IR_DEV;
            C310_LIGHT_IR_CUT_DEV = D01_LOW_IR_CUT_DEV;
            C310_LIGHT_LASER_DEV = D01_LOW_LASER_DEV;
            if (isL310() || isD01())
            {
                C310_LIGHT_PERCEPTION_DEV = L310_LIGHT_PERCEPTION_DEV;
                C310_LIGHT_IR_HIGH = L310_LIGHT_IR_HIGH;
                C310_LIGHT_IR_LOW = L310_LIGHT_IR_LOW;
            }

        }
        // Needs mcu, assigned earlier in init; exitAppCloseLed unregisters the same receiver.
        registerC310BroadcastReceiver();
    }

    /**
     * Order matters: one model is first forced to H264 for both streams; then models other than
     * isD01 and isL310 downgrade H265 to H264 at 1920x1080. Example: camera 1920x1080 with
     * transEncode 1 becomes 0, while 1280x720 keeps 1.
     */
    @Override
    public void forceConfig() {
        if (Build.MODEL.equals("ZXAN10pro")) {
            mpu.getMpuShareDate().setTransEncode(0); // H264
            mpu.getMpuShareDate().setRecordEncode(0); // H264
        }
        if (!isD01() && !isL310() && mcu.getCameraParam().width == 1920
                && mcu.getCameraParam().height == 1080) {
            // 1080分辨率下不能使用H265编码
            if (mpu.getMpuShareDate().getTransEncode() == 1)
                mpu.getMpuShareDate().setTransEncode(0);
            if (mpu.getMpuShareDate().getRecordEncode() == 1)
                mpu.getMpuShareDate().setRecordEncode(0);
        }

        // AGC is switched off for one model string only and switched on for every other model each
        // time this runs.
        if (Build.MODEL.equals("ZXAN10pro")) {
            mcu.getMcuShareDate().setAgcEnable(false);
        } else {
            mcu.getMcuShareDate().setAgcEnable(true);
        }
        // Only the stored setting is changed; no IR-cut thread is stopped here.
        if (isD01_Low()) {// 默认关闭自动夜视
            mpu.getMpuShareDate().setAutoIrCut(false);
        }

    }

    /**
     * Indexes item 8 directly, so the OSD item array must have at least nine entries on isD01 and
     * isD01_Low models.
     */
    @Override
    public void defaultVideoOsdConfig() {
        // 录像osd中不显示第8项
        if (isD01() || isD01_Low()) {
            mcu.getMPUApplication()
                    .getOSDConfig().stItem[8].iEnable = 0;
        }
    }

    @Override
    public void defaultPhotoOsdConfig() {
        // 拍照osd中不显示第8项
        if (isD01()) {
            mcu.getMPUApplication()
                    .getPhotoOSDConfig().stItem[8].iEnable = 0;
        }
    }

    /**
     * Camera index 1 gets 270 and index 4 gets 90 on isL310 and isD01; any other index or model
     * uses the interface default.
     */
    @Override
    public int getCamera1Rotation(int cameraIndex) {
        if (isL310() || isD01())
        {
            if (cameraIndex == 1)
                return 270;
            else if (cameraIndex == 4)
                return 90;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    /**
     * Camera2 differs from camera1 only for isD01, where indexes 1 and 4 both get 90; isL310 uses
     * the same 270/90 pair as camera1.
     */
    @Override
    public int getCamera2Rotation(int cameraIndex) {
        if (isD01())
        {
            if (cameraIndex == 1 || cameraIndex == 4)
                return 90;
        }
        else if (isL310())
        {
            if (cameraIndex == 1)
                return 270;
            else if (cameraIndex == 4)
                return 90;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraIndex);
    }

    /**
     * Render rotation is forced to 0 only when both the model group and the index match.
     */
    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        if ((isD01() || isL310()) && (cameraIndex == 1 || cameraIndex == 4))
            return 0;
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    /**
     * Per-model table keyed by camera index and API. Example: isL310 with useCamera2 gives 270 for
     * index 0 and 180 for index 1, and with camera1 gives 270 for index 1; other models give 90
     * for index 4 whatever the API, and isD01_Low also gives 270 for camera2 index 0.
     */
    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        if (isL310())
        {
            if (useCamera2)
            {
                if (cameraIndex == 0)
                    return 270;
                else if (cameraIndex == 1)
                    return 180;
            } else
            {
                if (cameraIndex == 1)
                    return 270;
            }
        } else if(isD01()) {
            if (useCamera2)
            {
                if (cameraIndex == 0)
                    return 270;
                else if (cameraIndex == 1)
                    return 180;
            } else{
                if (cameraIndex == 1)
                    return 270;
                else if(cameraIndex == 4)
                    return 90;
            }

        }
        else
        {
            if (cameraIndex == 4)
                return 90;
            else if (isD01_Low() && useCamera2 && cameraIndex == 0)
                return 270;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    /**
     * isD01 turns the Camera2 90-degree rotation off; every other model keeps the interface
     * answer.
     */
    @Override
    public boolean needCamera2Rotate90() {
        if (isD01())
        {
            return false;
        }
        return ICameraFeature.super.needCamera2Rotate90();
    }

    /**
     * Applies to every matched model: logical index 4 is opened as camera1 index 2, other indexes
     * use the default mapping.
     */
    @Override
    public int getCamera1Index(int cameraIndex) {
        if (cameraIndex == 4)// Camera1的4对应2
            return 2;
        return ICameraFeature.super.getCamera1Index(cameraIndex);
    }

    /**
     * Each branch returns an unchecked cast, so a key's type parameter must match the value type
     * returned, e.g. Boolean for KEY_SUPPORT_IRCUT; a branch whose model test fails falls through
     * to the interface default rather than returning defaultValue directly.
     */
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY)
        {
            // Gray photos only when the night vision index is 1 on isD01_Low or isL310 models.
            if ((isD01_Low() || isL310()) && mpu.getMpuShareDate().getNightVisionIndex() == 1)
                return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_ZBAR_CAM1_INDEX)
        {
            if (isD01()) {
                return (T) Integer.valueOf(2);
            }

        } else if (key == ICameraFeature.KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION)
        {
            return (T) Integer.valueOf(0);
        } else if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION)
        {
            // Returns 0 for every model except isD01_Low and isD01, which keep the default
            // orientation.
            if (!isD01_Low() && !isD01())
            {
                return (T) Integer.valueOf(0);
            }

        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT)
        {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT)
        {
            // KEY_SUPPORT_AUTO_IRCUT and KEY_HAS_AF_CAMERA both answer true for all models except
            // isD01_Low.
            if (!isD01_Low())
                return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SUPPORT_RANDOM_FPS)
        {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_HAS_AF_CAMERA)
        {
            if (!isD01_Low())
                return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_CAMERA_FORCE_SUPPORT_480P)
        {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SPECIAL_AUTO_IR_DEVICE)
        {
            if (isD01M())
                return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SPECIAL_IR_DEVICE)
        {
            if (isD01_Low())
                return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }


    /**
     * Toggles the shared FlashUtils.status first, so the torch write and the posted event both
     * carry the new state; returning true skips the interface default.
     */
    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... object) {
        if (action == ICameraFeature.Action.FLASH_ACTION)
        {
            FlashUtils.status = !FlashUtils.status;
            L310LightFlashAction(FlashUtils.status);
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, object);
    }

    @Override
    public <T> T getAudioGlobalFeature(IAudioFeature.Key<T> key, T defaultValue) {
        if (key == IAudioFeature.KEY_MIC_AUDIO_SOURCE)
        {
            // Only isL310 records the microphone with the VOICE_COMMUNICATION source; other models
            // use the default source.
            if (isL310())
                return (T) Integer.valueOf(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        }
        return IAudioFeature.super.getAudioGlobalFeature(key, defaultValue);
    }

    /**
     * Keys without a model test return the same value on every matched model; the model-tested
     * ones fall through to the default when the test fails.
     */
    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if (key == IOtherFeature.KEY_SOS_EMERGENCY_VOICE_PLAY)
        {
            // 告警时不需要提示音
            return (T) Boolean.FALSE;
        } else if (key == IOtherFeature.KEY_FACE_TAKE_PHOTO_ROTATION_ANGLE || key == IOtherFeature.KEY_FACE_TAKE_FULL_PHOTO_ROTATION_ANGLE)
        {
            // 设置头像时，相机预览不需要旋转角度
            return (T) Integer.valueOf(-1);
        } else if (key == IOtherFeature.KEY_HIDE_MAP_MODULE_IN_ENGLISH)
        {
            if (isD01() || isD01_Low())
                return (T) Boolean.TRUE;
        } else if (key == IOtherFeature.KEY_HIDE_TASK_AND_CONFIG_MODULE_IN_ENGLISH)
        {
            if (isD01() || isD01_Low())
                return (T) Boolean.TRUE;
        } else if (key == IOtherFeature.KEY_UPDATE_SYSTEM_DATABASE)
        {
            return (T) Boolean.TRUE;
        } else if (key == IOtherFeature.KEY_VIDEO_CALL_DISPLAY_DEFAULT_ROTATION)
        {
            return (T) Integer.valueOf(0);
        } else if (key == IOtherFeature.KEY_SPLASH_RUN_THREAD_SLEEP)
        {
            if (isL310()) {
                // 启动页线程需要休眠等待
                return (T) Boolean.TRUE;
            }
        } else if (key == IOtherFeature.KEY_NEED_CHECK_KEY_ID_COUNT)
        {
            return (T) Boolean.TRUE;
        } else if (key == KEY_USE_TTS_BROADCAST)
        {
            return (T) Boolean.TRUE;
        }

        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    /**
     * Each action expects its own argument layout in object: for login/logout a boolean then a
     * String, for silent install a boolean[] then a path String, for the 1080P check two Integers,
     * for key dispatch a KeyEvent.
     */
    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... object) {
        if (action == IOtherFeature.Action.CUSTOM_LOGIN_LOGOUT_SERVER_OTHER_ACTION)
        {
            // 登录和注销成功后发送广播，固件需做相应处理
            if (Build.MODEL.equals("ZXAN10pro"))
            {
                boolean isLogin = (boolean) object[0];
                String username = (String) object[1];
                sendZxnBroadcast(mcu, isLogin, username);
            }
            // Returns true on every model, although only one model string sends the broadcast.
            return true;
        } else if (action == IOtherFeature.Action.SILENT_INSTALL_APP)
        {
            // C310 静默安装，通过广播通知固件
            boolean[] b = (boolean[]) object[0];
            String path = (String) object[1];
            if (RemoteUpgradeManager.sendBroadcastToUsbclient(mcu, path)) {
                b[0] = true;
            } else
                b[0] = false;
            return true;
        } else if (action == IOtherFeature.Action.H265_NOT_SUPPORT_1080P)
        {
            int width = (Integer) object[0];
            int height = (Integer) object[1];
            // C310 h265编码 不支持1080P
            if (!isD01() && !isL310() && width == 1920 && height == 1080) {
                return true;
            }

        } else if (action == IOtherFeature.Action.CUSTOM_ENTRY_MASS_STORAGE)
        {
            // C310 进入大容量存储需要发广播，等待1秒才进，等待时间可调
            // 延迟一秒
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!mcu.getMcuShareDate().isUDiskModeEnable()) {
                    mcu.exitApplication();
                }
                Intent intent = new Intent(C310_USB_DISK_ACTION + ".finish");
                context.sendBroadcast(intent);
            }, 1000);
            return true;
        } else if (action == IOtherFeature.Action.CUSTOM_MAIN_BASE_DISPATCH_KEY_EVENT)
        {
            KeyEvent event = (KeyEvent) object[0];
            // ENTER is always consumed, but forwarded to PhlMgr only on ACTION_UP with a classic
            // Bluetooth device connected, so one press is handled once rather than on both down
            // and up.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // C310 蓝牙PTT事件处理
                if (BVCommonUtils.isConnectClassicBT() && event.getAction() == KeyEvent.ACTION_UP)
                    PhlMgr.getInst().handleKeyEvent(KeyEvent.KEYCODE_ENTER, event, 1);
                return true;
            }
        } else if (action == IOtherFeature.Action.CUSTOM_HIDDEN_MODE_IR_TOAST)
        {
            // C310 隐身模式自动夜视给出提示
            if (mcu.getMcuShareDate().isNoLightMode()) {
                ToastUtils.showToast(mcu,
                        mcu.getString(R.string.NoLightModeRemind));
                return true;
            }
        }
        return IOtherFeature.super.interceptOtherAction(action, object);
    }

    @Override
    public void splashLanguagePostInitOperation(Activity activity, boolean isLogin) {
        // C310 切换语言
        Utils.splashLanguageStart(mcu, activity, isLogin);
    }

    /**
     * Virtual input of KEYCODE_4, the key init maps to "sys.record", is always intercepted; other
     * keys get the default answer.
     */
    @Override
    public boolean isInterceptVirtualKeyInput(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
            // 拦截按键4的虚拟输入
            return true;
        }
        return IOtherFeature.super.isInterceptVirtualKeyInput(event);
    }

    /**
     * Type and num select a light: 1/2 red flash, 2/2 yellow flash, 3/1 green on, 4/1 laser
     * toggle, 5/1 flash model, 6/2 red-blue alarm toggle; num 1 for types 1 and 2 and every other
     * pair do nothing. Each case breaks after its block, so there is no fall-through.
     */
    @Override
    public void openLED(int type, int num) {
        switch (type) {
            case 1: {
                if (num == 1)
                {
                } else if (num == 2)
                {
                    openC310RedLedFlashAction();
                }
            }
            break;
            case 2: {
                if (num == 1)
                {
                } else if (num == 2)
                {
                    openC310YellowLedFlashAction();
                }

            }
            break;
            case 3: {
                if (num == 1)
                    openC310GreenLedAction();
            }
            break;
            case 4: {
                if (num == 1)
                {
                    // Toggles, so a second open call with type 4 switches the laser off again.
                    C310LaserLedFlash();
                }
            }
            break;
            case 5: {
                if (num == 1)
                {
                    // Skipped in no-light mode, like every other light action in this class.
                    if (!mcu.getMcuShareDate().isNoLightMode()) {
                        FlashUtils.getInstance(context).setFlashModel();
                    }
                }
            }
            break;
            case 6: {
                if (num == 2)
                {
                    // Also a toggle: the second call clears the flag and stops the flashing
                    // thread.
                    C310RedBlueAlarmLedFlashAction();
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Only types 1 and 2 have a close action; the green, laser and alarm lights are switched off
     * by their own toggles or by LedReset.
     */
    @Override
    public void closeLED(int type) {
        switch (type) {
            case 1: {
                closeC310RedLedFlashAction();
            }
            break;
            case 2: {
                closeC310YellowLedFlashAction();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Does nothing while automatic IR-cut is enabled, so a manual open cannot fight the auto
     * thread over the IR state.
     */
    @Override
    public void openIRCUT() {
        if (mpu.getMpuShareDate().isAutoIrCut()) {

        } else {
            C310LightIRActionOpen();
        }
    }

    /**
     * Closes regardless of the auto setting; the auto thread may switch IR on again at its next
     * reading below the low threshold.
     */
    @Override
    public void closeIRCUT() {
        C310LightIRActionClose();
    }

    /**
     * Stores the setting, then under the class lock sets the running flag and starts a thread with
     * a new generation, so any older auto thread exits without touching the lights.
     */
    @Override
    public void openAutoIR() {
        mpu.getMpuShareDate().setAutoIrCut(true);
        synchronized (C310Phl.class) {
            AUTO_IRCUT_THREAD_RUNING = true;
            C310AutoIrCut();
        }
    }

    /**
     * The running thread sees the cleared flag at its next check, within one 400 ms or 1000 ms
     * sleep, and then switches IR off itself because its generation is still current.
     */
    @Override
    public void closeAutoIR() {
        mpu.getMpuShareDate().setAutoIrCut(false);
        AUTO_IRCUT_THREAD_RUNING = false;
    }

    /**
     * Resets night vision index 1 to the default 2 unless the start activity is 1, then switches
     * every light off; unregistering means this must follow exactly one init, since unregistering
     * a receiver twice throws IllegalArgumentException.
     */
    @Override
    public void exitAppCloseLed() {
        if (mpu.getMpuShareDate().getNightVisionIndex() == 1) {
            if (mcu.getMcuShareDate().getStartActivity() != 1) {
                // 重置为默认值
                mpu.getMpuShareDate().setNightVisionIndex(2);
            }

        }
        LedReset();
        mcu.unregisterReceiver(localeChangeReceiver);

    }

    /**
     * isD01 and isD01_Low return the serial or "" and never reach the telephony fallback; isL310
     * returns the parsed IMEI or "", and falls through only when an exception is caught; every
     * other model uses TelephonyManager and gets "Default" when nothing was read.
     */
    @Override
    public String getUniqueCode() {
        String device_id = "";
        if (isD01() || isD01_Low()) {
            CustomServiceManager customServiceManager = (CustomServiceManager) context.getSystemService("custom_service");
            if(customServiceManager!= null){
                String sn = customServiceManager.getSN();
                Log.i(TAG, "sn = " + sn);
                //D01 如果sn号为0123456789ABCDEF 说明未烧录sn号
                if (!TextUtils.isEmpty(sn) && !sn.equals("0123456789ABCDEF")) {
                    return sn;
                }
            }
            return "";
        }
        if(isL310())
        {
            try {
                CustomServiceManager customServiceManager = (CustomServiceManager) context.getSystemService("custom_service");
                if(customServiceManager != null){
                    String deviceImei = customServiceManager.getDeviceImei();
                    // 匹配IMEI 1的正则表达式
                    Pattern pattern = Pattern.compile("IMEI 1:\\s*(\\d+)");
                    // 创建匹配器
                    Matcher matcher = pattern.matcher(deviceImei);
                    if (matcher.find()) {
                        return Objects.requireNonNull(matcher.group(1)).trim(); // 保险起见用trim()
                    }
                }
                return "";
            } catch (Exception e) {
                Log.e(TAG, "L310 get imei failed: " + e.getMessage());
            }
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // The IMEI is read only below API 29; from API 29 on device_id stays "" and becomes
            // "Default".
            if (android.os.Build.VERSION.SDK_INT < 29) {
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    device_id = tm.getImei(0);
                } else if (android.os.Build.VERSION.SDK_INT >= 23) {
                    device_id = tm.getDeviceId(0);
                } else {
                    device_id = tm.getDeviceId();
                }
            }
        }

        if (TextUtils.isEmpty(device_id))
            device_id = "Default";
        return device_id;
    }

    /**
     * Writes the torch device and then posts event 3141 carrying the same flag, so listeners learn
     * the state that was just written.
     */
    public void L310LightFlashAction(boolean flag)
    {
        C310LedAction(flag, L310_LIGHT_FLASH_DEV);
        EventBus.getDefault().post(new EventBusMessage(3141, new Object[] {flag}));
    }

    /**
     * isL310 and isD01 switch the camera between color and black-and-white through this broadcast
     * instead of CameraHolder or PhlMgr.
     */
    private void setL310MonoMode(boolean isMono)
    {
        Intent intent = new Intent("com.android.intent.action.Cust_Interface");
        intent.putExtra("cust_interface_action", "setCameraBWMode");
        if (isMono)
            intent.putExtra("cust_interface_data", "on");
        else
            intent.putExtra("cust_interface_data", "off");
        context.sendBroadcast(intent);
    }

    /**
     * Clearing all five flags first also stops every flashing thread at its next check; green
     * stays on unless no-light mode, every other light is written off, and the color mode is reset
     * through the same three model paths as the IR open and close.
     */
    private void LedReset() {
        C310LightLaserFlag = false;
        C310RedBlueAlarmFlashFlag = false;
        C310LightIRFlag = false;
        C310YellowFlashFlag = false;
        C310RedFlashFlag = false;
        if (mcu.getMcuShareDate().isNoLightMode()) {
            C310LedAction(false, C310_GREEN_LED_DEV);
        } else {
            C310LedAction(true, C310_GREEN_LED_DEV);
        }
        C310LedAction(false, C310_RED_LED_DEV);
        C310LedAction(false, C310_LIGHT_IR_DEV);
        C310LedAction(false, C310_LIGHT_IR_CUT_DEV);
        C310LedAction(false, C310_ALARM_RED_LED_DEV);
        C310LedAction(false, C310_ALARM_BLUE_LED_DEV);
        C310LedAction(false, C310_LIGHT_LASER_DEV);
        if (isD01_Low() && !mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            CameraHolder.getCameraHolder(context)
                    .setModeMono(false);
        } else if (isL310() || isD01()){
            setL310MonoMode(false);
        } else {
            PhlMgr.getInst().chooseColorEffect(context, false);
        }

    }

    /**
     * Toggles the alarm state and starts a flashing thread only when it becomes true; the
     * vibration runs on both transitions, and the return value is the new state.
     */
    private boolean C310RedBlueAlarmLedFlashAction() {
        if (mcu.getMcuShareDate().isNoLightMode()) {
            return false;
        }
        mcu.getSharedTools();
        C310RedBlueAlarmFlashFlag = !C310RedBlueAlarmFlashFlag;

        if (C310RedBlueAlarmFlashFlag) {
            // isD01M, isD01_Low and isD01 use the faster 600 ms cycle; the other models use the
            // 2200 ms cycle.
            if (isD01M() || isD01_Low() || isD01())
                D01MRedBlueAlarmLedFlash();
            else
                C310RedBlueAlarmLedFlash();
        }

        if (vibrator != null && vibrator.hasVibrator()) {
            // Pattern {100, 200} waits 100 ms and then vibrates 200 ms; repeat -1 plays it once.
            vibrator.vibrate(new long[]{100, 200}, -1);
        }
        return C310RedBlueAlarmFlashFlag;
    }

    /**
     * Green is switched off before the red flash starts so the two are not lit together; the red
     * thread restores green when it stops.
     */
    private void openC310RedLedFlashAction() {
        if (mcu.getMcuShareDate().isNoLightMode()) {
            return;
        }

        C310RedFlashFlag = true;
        C310LedAction(false, C310_GREEN_LED_DEV);
        C310RedLedFlash();
    }

    /**
     * Clearing the flag ends the red thread after its current cycle; green is switched on at once
     * rather than waiting for that thread.
     */
    private void closeC310RedLedFlashAction() {
        if (mcu.getMcuShareDate().isNoLightMode()) {
            return;
        }

        C310RedFlashFlag = false;
        C310LedAction(true, C310_GREEN_LED_DEV);
    }

    private void openC310YellowLedFlashAction() {
        if (mcu.getMcuShareDate().isNoLightMode()) {
            return;
        }

        // The yellow pattern writes red and green together, so green is switched off first and the
        // yellow thread's own loop restores it.
        C310YellowFlashFlag = true;
        C310LedAction(false, C310_GREEN_LED_DEV);
        C310YellowLedFlash();
    }

    private void closeC310YellowLedFlashAction() {
        if (mcu.getMcuShareDate().isNoLightMode()) {
            return;
        }

        C310YellowFlashFlag = false;
        C310LedAction(true, C310_GREEN_LED_DEV);

    }

    private void openC310GreenLedAction() {
        if (mcu.getMcuShareDate().isNoLightMode()) {
            return;
        }

        C310LedAction(true, C310_GREEN_LED_DEV);

    }

    private void closeC310GreenLedAction() {
        if (mcu.getMcuShareDate().isNoLightMode()) {
            return;
        }

        C310LedAction(false, C310_GREEN_LED_DEV);

    }

    /**
     * Returns false without any write when IR is already on or in no-light mode, so repeated calls
     * are harmless; otherwise it switches IR and IR-cut on, turns on monochrome through the
     * model's path, posts event 3208 and vibrates.
     */
    private boolean C310LightIRActionOpen() {
        if (C310LightIRFlag) {
            return false;
        }
        // Reassigns mcu from the stored context, which init set to the same application object.
        mcu = (MCUApplication) context.getApplicationContext();
        if (mcu.getMcuShareDate().isNoLightMode()) {
            return false;
        }
        C310LightIRFlag = true;
        C310LedAction(C310LightIRFlag, C310_LIGHT_IR_DEV);
        C310LedAction(C310LightIRFlag, C310_LIGHT_IR_CUT_DEV);
        if (isD01_Low() && !mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            CameraHolder.getCameraHolder(context)
                    .setModeMono(true);
        } else if(isL310() || isD01()){
            setL310MonoMode(true);
        }
        else {
            PhlMgr.getInst().chooseColorEffect(context, true);
        }
        EventBusCustom.post(3208);
        mcu.getSharedTools();
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(new long[]{100, 200}, -1);
        }
        return C310LightIRFlag;
    }

    /**
     * Mirror of the open path: skipped when IR is already off or in no-light mode; the returned
     * flag is false both after closing and when skipped.
     */
    private boolean C310LightIRActionClose() {
        if (!C310LightIRFlag) {
            return false;
        }
        mcu = (MCUApplication) context.getApplicationContext();
        if (mcu.getMcuShareDate().isNoLightMode()) {
            return false;
        }
        C310LightIRFlag = false;
        C310LedAction(C310LightIRFlag, C310_LIGHT_IR_DEV);
        C310LedAction(C310LightIRFlag, C310_LIGHT_IR_CUT_DEV);
        if (isD01_Low() && !mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            CameraHolder.getCameraHolder(context)
                    .setModeMono(false);
        } else if(isL310() || isD01()) {
            setL310MonoMode(false);
        } else {
            PhlMgr.getInst().chooseColorEffect(context, false);
        }
        EventBusCustom.post(3208);
        mcu.getSharedTools();
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(new long[]{100, 200}, -1);
        }
        return C310LightIRFlag;
    }

    /**
     * One polling thread per generation: while no camera is open it drops an active color effect
     * and rechecks every second; otherwise every 400 ms it compares the sensor value with the
     * thresholds. A value between them keeps the state; with low 50 and high 100, 30 turns IR on,
     * 70 keeps it on and 120 turns it off.
     */
    private void C310AutoIrCut() {
        final int generation = ++autoIrCutGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (AUTO_IRCUT_THREAD_RUNING && generation == autoIrCutGeneration) {
                    try {
                        if (!mcu.getMcuShareDate().isNoLightMode()) {
                            // && binds tighter than ||, so this reads (Camera2 in use and the
                            // proxy count is 0) or (camera1 in use and the holder count is 0).
                            if (mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() == 0 ||
                                    !mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(context)
                                            .getCount() == 0) {
                                if (PhlMgr.getInst().isOpenColorEffect()) {
                                    Log.i(TAG, "Camera not Open, closeIRCUT");
                                    C310LedAction(false, C310_LIGHT_IR_DEV);
                                    C310LedAction(false, C310_LIGHT_IR_CUT_DEV);
                                    PhlMgr.getInst().chooseColorEffect(context, false);
                                    C310LightIRFlag = false;

                                }
                                Thread.sleep(1000);
                                continue;
                            }
                            // 读取光感值及高低阈值
                            int lightValue = Integer.parseInt(readFile(C310_LIGHT_PERCEPTION_DEV));
                            int highThreshold = Integer.parseInt(readFile(C310_LIGHT_IR_HIGH));
                            int lowThreshold = Integer.parseInt(readFile(C310_LIGHT_IR_LOW));
                            // The flag check keeps each branch from rewriting a device that is
                            // already in the wanted state.
                            if (!C310LightIRFlag && lightValue < lowThreshold) {
                                C310LedAction(true, C310_LIGHT_IR_DEV);
                                C310LedAction(true, C310_LIGHT_IR_CUT_DEV);
                                if (isL310() || isD01())
                                    setL310MonoMode(true);
                                else
                                    PhlMgr.getInst().chooseColorEffect(context, true);
                                C310LightIRFlag = true;
                            } else if (C310LightIRFlag && lightValue > highThreshold) {
                                C310LedAction(false, C310_LIGHT_IR_DEV);
                                C310LedAction(false, C310_LIGHT_IR_CUT_DEV);
                                if (isL310() || isD01())
                                    setL310MonoMode(false);
                                else
                                    PhlMgr.getInst().chooseColorEffect(context, false);
                                C310LightIRFlag = false;
                            }
                        }
                        Thread.sleep(400);
                    } catch (Exception e) {
                        Log.w(TAG, "C310AutoIrCut error = " + e.getMessage());
                    }
                }

                // A superseded thread returns here without touching the lights, leaving them to
                // the newer thread; only the current one clears the flag and switches IR off.
                synchronized (C310Phl.class) {
                    if (generation != autoIrCutGeneration) {
                        return;
                    }
                    AUTO_IRCUT_THREAD_RUNING = false;
                }
                if (C310LightIRFlag) {
                    C310LedAction(false, C310_LIGHT_IR_DEV);
                    C310LedAction(false, C310_LIGHT_IR_CUT_DEV);
                    if (isL310() || isD01())
                        setL310MonoMode(false);
                    else
                        PhlMgr.getInst().chooseColorEffect(context, false);
                    C310LightIRFlag = false;

                }
            }
        }).start();
    }

    /**
     * Opens the device file on each call and writes one byte; any failure is logged and swallowed,
     * so a missing path changes nothing beyond a log line. On isD01_Low every on-write is
     * LIGHT_ON; elsewhere IR, IR-cut and laser paths get LIGHT_ON and all other paths, including
     * the torch, get C310_LIGHT_ON.
     */
    private void C310LedAction(boolean bRunningFlag, String devName) {
        try (FileOutputStream mFOS = new FileOutputStream(devName)) {
            if (bRunningFlag) {
                if (isD01_Low()) {
                    mFOS.write(LIGHT_ON);
                } else {
                    // Compares against the current static paths, which init may have remapped, so
                    // the check follows the model's device set.
                    if (devName.equals(C310_LIGHT_IR_DEV)||devName.equals(C310_LIGHT_IR_CUT_DEV) || devName.equals(C310_LIGHT_LASER_DEV))
                        mFOS.write(LIGHT_ON);
                    else
                        mFOS.write(C310_LIGHT_ON);
                }
            } else {
                mFOS.write(LIGHT_OFF);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    /**
     * One cycle takes 2200 ms: red 1000 ms on, 100 ms off, blue 1000 ms on, 100 ms off. The flag
     * is tested only at the top, so a stopped thread always finishes a full cycle and leaves both
     * alarm lights off.
     */
    private void C310RedBlueAlarmLedFlash() {
        final int generation = ++redBlueFlashGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (C310RedBlueAlarmFlashFlag && generation == redBlueFlashGeneration) {
                    try {
                        C310LedAction(true, C310_ALARM_RED_LED_DEV);
                        Thread.sleep(1000);
                        C310LedAction(false, C310_ALARM_RED_LED_DEV);
                        Thread.sleep(100);
                        C310LedAction(true, C310_ALARM_BLUE_LED_DEV);
                        Thread.sleep(1000);
                        C310LedAction(false, C310_ALARM_BLUE_LED_DEV);
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

	/**
	 * Same sequence and generation counter as the slower variant, with 200 ms on-times, giving a
	 * 600 ms cycle.
	 */
	private void D01MRedBlueAlarmLedFlash() {
        final int generation = ++redBlueFlashGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (C310RedBlueAlarmFlashFlag && generation == redBlueFlashGeneration) {
                    try {
                        C310LedAction(true, C310_ALARM_RED_LED_DEV);
                        Thread.sleep(200);
                        C310LedAction(false, C310_ALARM_RED_LED_DEV);
                        Thread.sleep(100);
                        C310LedAction(true, C310_ALARM_BLUE_LED_DEV);
                        Thread.sleep(200);
                        C310LedAction(false, C310_ALARM_BLUE_LED_DEV);
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

	
    /**
     * Normal mode blinks red 1 s on, 1 s off; in quiet mode red is written on every cycle while
     * green alternates instead. On exit, if no other flash is active and not in no-light mode, red
     * goes off and green back on.
     */
    private void C310RedLedFlash() {
        final int generation = ++redFlashGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (C310RedFlashFlag && generation == redFlashGeneration) {
                    try {
                        if (mcu.getMcuShareDate().isQuiteMode()) {
                            C310LedAction(true, C310_RED_LED_DEV);
                            Thread.sleep(1000);
                            C310LedAction(true, C310_GREEN_LED_DEV);
                            Thread.sleep(1000);
                            C310LedAction(false, C310_GREEN_LED_DEV);
                        } else {
                            C310LedAction(true, C310_RED_LED_DEV);
                            Thread.sleep(1000);
                            C310LedAction(false, C310_RED_LED_DEV);
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!C310YellowFlashFlag && !C310RedFlashFlag && !mcu.getMcuShareDate().isNoLightMode()) {
                    C310LedAction(false, C310_RED_LED_DEV);
                    C310LedAction(true, C310_GREEN_LED_DEV);
                }
            }
        }).start();
    }

    /**
     * Red and green are lit together for 1 s and then both switched off; green is put back inside
     * the loop once both flash flags are clear, since this thread has no clean-up after its loop.
     */
    private void C310YellowLedFlash() {
        final int generation = ++yellowFlashGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (C310YellowFlashFlag && generation == yellowFlashGeneration) {
                    try {
                        C310LedAction(true, C310_RED_LED_DEV);
                        C310LedAction(true, C310_GREEN_LED_DEV);
                        Thread.sleep(1000);
                        C310LedAction(false, C310_RED_LED_DEV);
                        C310LedAction(false, C310_GREEN_LED_DEV);
                        if (!C310YellowFlashFlag && !C310RedFlashFlag && !mcu.getMcuShareDate().isNoLightMode()) {
                            C310LedAction(true, C310_GREEN_LED_DEV);
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    }
                }
            }
        }).start();
    }

    /**
     * Public one-shot red blink, skipped in no-light mode; it is not tied to any flag or
     * generation.
     */
    public void C310RedLedFlashOnceAction() {
        if (mcu.getMcuShareDate().isNoLightMode()) {
            return;
        }
        C310FlashOnce(C310_RED_LED_DEV);
    }

    /**
     * About 1.2 s in total: green off, 100 ms, device on for 1000 ms, off, 100 ms, green on; green
     * is switched on at the end whatever other flashes are running.
     */
    private void C310FlashOnce(final String devName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    C310LedAction(false, C310_GREEN_LED_DEV);
                    Thread.sleep(100);
                    C310LedAction(true, devName);
                    Thread.sleep(1000);
                    C310LedAction(false, devName);
                    Thread.sleep(100);
                    C310LedAction(true, C310_GREEN_LED_DEV);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Toggles the static laser flag and writes it; LedReset clears the flag along with the device.
     */
    private void C310LaserLedFlash() {
        if (mcu.getMcuShareDate().isNoLightMode()) {
            return;
        }
        C310LightLaserFlag = !C310LightLaserFlag;
        C310LedAction(C310LightLaserFlag, C310_LIGHT_LASER_DEV);
    }

    //读取亮度传感值
    private String readFile(String sPath) {
        BufferedReader bReader = null;
        String sValue = "";
        try {
            bReader = new BufferedReader(new FileReader(sPath));
            sValue = bReader.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.w(TAG, "readFile error:" + ex.getMessage());
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                    bReader = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sValue;
    }

    /**
     * Inner class, so it reads mcu of the enclosing instance; the filter from
     * registerC310BroadcastReceiver lets through only the locale change and USB disk actions.
     */
    public class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                String languageStr;
                // Only the language part is checked, so every "zh" locale maps to "0" and any
                // other language to "2", the value the UI checks treat as English.
                if ("zh".equals(Locale
                        .getDefault().getLanguage())) {
                    languageStr = "0";
                } else {
                    languageStr = "2";
                }
                SharedTools sharedTools = mcu.getSharedTools();
                sharedTools.setShareString(
                        mcu.getString(R.string.KeyLanguage), languageStr);

                SharedPreferences share = mcu.getSharedPreferences(
                        mcu.getString(R.string.MCUShareXML), 0);
                SharedPreferences.Editor editor = share.edit();

                // 英文且有谷歌服务框架时地图设置为1，否则为0
                if (languageStr.equals("2") && BVCommonUtils.hasGoogleServiceFramework(mcu)) {
                    sharedTools.setShareString(mcu.getString(R.string.KeyMap), "1");
                    editor.putString(mcu.getString(R.string.KeyMap), "1");
                } else {
                    sharedTools.setShareString(mcu.getString(R.string.KeyMap), "0");
                    editor.putString(mcu.getString(R.string.KeyMap), "0");
                }
                editor.putString(mcu.getString(R.string.KeyLanguage),
                        "" + languageStr);
                // commit writes synchronously, so the language and map keys are stored when
                // LanguageSet runs next.
                editor.commit();
                // 设置C310系统语言
                MCULanguage.LanguageSet(mcu);
            } else if (intent.getAction().equals(C310_USB_DISK_ACTION)) {
                // Storage is stopped and the preview activity finished before mass-storage entry
                // is requested.
                UMSControl umsControl = new UMSControl(context);
                umsControl.stopStorage();
                if (mcu.getVideoPreviewActivity() != null) {
                    mcu.getVideoPreviewActivity().finish();
                }
                // C310 进入大容量存储
                umsControl.entryMassStorage();
            }
        }
    }

    /**
     * 13 for the LOGIN item, 15 for every other item type.
     */
    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
        if (type.equals(SixPalaceItem.Type.LOGIN)) {
            return 13;
        } else {
            return 15;
        }
    }

    /**
     * Ignores the passed text and always returns the ChatMsgFile resource string.
     */
    @Override
    public String getChatMsgViewCallFileText(String text) {
        return context.getString(R.string.ChatMsgFile);
    }

    /**
     * Changes the caller's params object in place on isD01M and returns the same instance.
     */
    @Override
    public LinearLayout.LayoutParams getConfigureLogoLayoutParam(LinearLayout.LayoutParams params) {
        if (isD01M()) {// D01M上调整logo的权重
            params.weight=4.0f;
            return params;
        }
        return IUIFeature.super.getConfigureLogoLayoutParam(params);
    }

    /**
     * Language-dependent keys read KeyLanguage with "0" as the default, so an unset language never
     * takes the "2" branches; a key whose model or language test fails falls through to the
     * default.
     */
    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        if (key == DispatchActivity_conversationBtn_setTextSize ||
                key == DispatchActivity_myBtn_setTextSize ||
                key == DispatchActivity_contactsBtn_setTextSize) {
            SharedTools sharedTools = mcu.getSharedTools();
            String shareLang = sharedTools.getShareString(mcu
                    .getString(R.string.KeyLanguage), "0");
            if (isD01M() && shareLang.equals("2")) {
                return (T) Integer.valueOf(15);
            }
        } else if (key == ChatMsgViewAdapter_callFileText_setViewMargin) {
            return (T) new Integer[]{0, 0, 0, 0};
        } else if (key == PopupGroupDialog_layout_changeViewSize) {
            // 按机型设置弹窗高度
            return (T) new Integer[]{
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Build.MODEL.equals("C240") || isD01_Low() ? 200
                            : isD01M() ? 420 : 350};
        } else if (key == LoginFragment_inputLinearLayout_setViewMargin) {
            return (T) new Integer[]{20, 20, 30, 0};
        } else if (key == LoginFragment_mCheckBoxUA_setViewMargin
                || key == LoginFragment_mLoginCheckBox_setViewMargin) {
            return (T) new Integer[]{20, 20, 0, 0};
        } else if (key == CheckUpdateDialog_rootLayout_setLayoutParams) {
            // Width 400 by default, replaced by 200 for one model string and isD01_Low; height
            // wraps content.
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                    400, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Build.MODEL.equals("C240") || isD01_Low())
                p = new FrameLayout.LayoutParams(200,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            return (T) p;
        } else if (key == DownloadManagerActivity_text_setTextSize) {
            return (T) Integer.valueOf(14);
        } else if (key == SystemSettingActivity_irCutSwitch_setVisibility) {
            // D01M和D01_Low不显示IRCUT开关
            if (!isD01M() && !isD01_Low()) {
                // Shows the IR-cut switch on every model except isD01M and isD01_Low.
                return (T) Boolean.TRUE;
            }
        } else if (key == VideoPreviewActivity_mImageViewFlash_setVisibility) {
            // 视频页面隐藏补光灯按钮
            return (T) Boolean.FALSE;
        } else if (key == VideoPreviewActivity_cameraChangeBtn_setViewMargin) {
            // 按机型调整按钮的底部边距
            return (T) new Integer[]{
                    0,
                    BVCommonUtils.dip2px(mcu, 10),
                    BVCommonUtils.dip2px(mcu, isD01_Low() ? 35 : isD01() ? 70 : 50),
                    0};
        } else if (key == VideoPreviewActivity_mImageViewFlash_setViewMargin) {
            // 按机型调整按钮的底部边距
            return (T) new Integer[]{
                    BVCommonUtils.dip2px(mcu, 10),
                    0,
                    BVCommonUtils.dip2px(mcu, isD01_Low() ? 35 : isD01() ? 70 : 50),
                    0};
        } else if (key == VideoPreviewActivity_previewConfInfoBar_setViewMargin) {
            // 按机型调整信息栏的底部边距
            return (T) new Integer[]{
                    BVCommonUtils.dip2px(mcu, 10),
                    BVCommonUtils.dip2px(mcu, 10),
                    BVCommonUtils.dip2px(mcu, isD01_Low() ? 30 : isD01()? 65 : 45),
                    0};
        } else if (key == StatusBarView_batteryText_changeViewSize) {
            // C240分辨率过低，需要调整电量显示PB的大小
            return (T) new Integer[]{
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Build.MODEL.equals("C240") || isD01_Low() ? 30
                            : isD01M() ? 65 : 55};
        } else if (key == StatusBarView_batteryImage_changeViewSize
                || key == StatusBarView_batteryImage2_changeViewSize) {
            // C240分辨率过低，需要调整电池图片的大小
            return (T) new Integer[]{Build.MODEL.equals("C240") || isD01_Low() ? 16
                    : 35,
                    Build.MODEL.equals("C240") || isD01_Low() ? 10
                            : 25};
        } else if (key == StatusBarView_sdcardImage_changeViewSize) {
            // C240分辨率过低，需要调整sd卡状态图片的大小
            return (T) new Integer[]{Build.MODEL.equals("C240") || isD01_Low() ? 30
                    : 40,
                    Build.MODEL.equals("C240") || isD01_Low() ? 15
                            : 30};
        } else if (key == StatusBarView_wifiImage_changeViewSize
                || key == StatusBarView_m4GImage_changeViewSize
                || key == StatusBarView_faceAndCarImage_changeViewSize
                || key == StatusBarView_loginSuccessImage_changeViewSize) {
            // C240分辨率过低，需要调整wifi 4G 人脸和车辆 以及连接状态图片的大小
            return (T) new Integer[]{Build.MODEL.equals("C240") || isD01_Low() ? 35
                    : 45,
                    Build.MODEL.equals("C240") || isD01_Low() ? 20
                            : 35};
        } else if (key == SixPalaceAllSettingAdapter_configure_name_setTextSize) {
            // C240分辨率过低，需要调整配置界面按钮的字体
            if (Build.MODEL.equals("C240")) {
                // One model string takes 12 before the isD01M check, so it never reaches the value
                // 10.
                return (T) Integer.valueOf(12);
            }
            if (isD01M()) {
                return (T) Integer.valueOf(10);
            }
        } else if (key == PreviewVideoVerticalActivity_showCurrentUserLayout_setViewMargin) {
            // C240分辨率过低，视频竖界面需要调整右边距
            if (Build.MODEL.equals("C240")) {
                return (T) new Integer[]{ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        20, ViewGroup.LayoutParams.MATCH_PARENT};
            }
        } else if (key == PreviewVideoVerticalActivity_showCurrentUserLayout_changeViewSize) {
            // C240分辨率过低，视频竖界面显示不全，需要调整视频界面的比例来确保视频界面显示完整
            if (Build.MODEL.equals("C240")) {
                return (T) new Integer[]{50, ViewGroup.LayoutParams.MATCH_PARENT};
            }
        } else if (key == PreviewVideoVerticalActivity_topBarLayout_changeViewSize) {
            // C240分辨率过低，视频竖界面显示不全，需要调整topbar的比例来确保视频界面显示完整
            if (Build.MODEL.equals("C240")) {
                return (T) new Integer[]{70, ViewGroup.LayoutParams.MATCH_PARENT};
            }
        } else if (key == PreviewVideoVerticalActivity_showCurrentUserTitle_changeViewSize) {
            // C240分辨率过低，视频竖界面显示不全，需要调整说话人布局的底部TextView布局的比例来确保视频界面显示完整
            if (Build.MODEL.equals("C240")) {
                return (T) new Integer[]{20, ViewGroup.LayoutParams.MATCH_PARENT};
            }
        } else if (key == PreviewVideoVerticalActivity_showCurrentUserAccount_changeViewSize) {
            // C240分辨率过低，视频竖界面显示不全，需要调整说话人布局的底部TextView布局的比例来确保视频界面显示完整
            if (Build.MODEL.equals("C240")) {
                return (T) new Integer[]{16, ViewGroup.LayoutParams.MATCH_PARENT};
            }
        } else if (key == PreviewVideoVerticalActivity_showCurrentUserTitle_setTextSize) {
            // C240分辨率过低，视频竖界面显示不全，需要调整说话人界面的底部TextView的文字大小来确保界面显示完整
            if (Build.MODEL.equals("C240")) {
                return (T) Integer.valueOf(12);
            }
        } else if (key == PreviewVideoVerticalActivity_showCurrentUserAccount_setTextSize) {
            // C240分辨率过低，视频竖界面显示不全，需要调整说话人界面的底部TextView的文字大小来确保界面显示完整
            if (Build.MODEL.equals("C240")) {
                return (T) Integer.valueOf(10);
            }
        } else if (key == VideoPreviewActivity_zoomNarrowBtn_changeViewSize
                || key == VideoPreviewActivity_zoomEnlargeBtn_changeViewSize) {
            if (isL310())
            {
                // 25 dp square for isL310, 20 dp for isD01M and isD01; other models use the
                // default size.
                return (T) new Integer[]{BVCommonUtils.dip2px(mcu, 25), BVCommonUtils.dip2px(mcu, 25)};
            } else if (isD01M() || isD01()) {
                return (T) new Integer[]{BVCommonUtils.dip2px(mcu, 20), BVCommonUtils.dip2px(mcu, 20)};
            }
        } else if (key == VideoPreviewActivity_seekbarNumberView_setViewMargin) {
            if (isL310())
            {
                return (T) new Integer[]{BVCommonUtils.dip2px(mcu, 10), BVCommonUtils.dip2px(mcu, 10), -1, -1};
            } else if(isD01M() || isD01()){
                return (T) new Integer[]{BVCommonUtils.dip2px(mcu, 5), BVCommonUtils.dip2px(mcu, 5), -1, -1};
            }
        } else if (key == VideoPreviewActivity_resolutionView_setTextSize
                || key == VideoPreviewActivity_remainView_setTextSize) {
            if (isD01M() || isD01())
                return (T) Integer.valueOf(12);
        } else if (key == SideBar_paint_setTextSize) {
            return (T) Integer.valueOf(15);
        } else if (key == MPUBluetoothListAdapter_connectBtn_setTextSize) {
            SharedTools sharedTools = mcu.getSharedTools();
            String shareLang = sharedTools.getShareString(mcu
                    .getString(R.string.KeyLanguage), "0");
            if (isD01M() && shareLang.equals("2")) {
                return (T) Integer.valueOf(10);
            }
        } else if (key == MessageSettingActivity_configureServer_setTextSize
                || key == MessageSettingActivity_configureRouter_setTextSize
                || key == MessageSettingActivity_configureOnlineMode_setTextSize
                || key == MsgActivity_callText_setTextSize) {
            SharedTools sharedTools = mcu.getSharedTools();
            String shareLang = sharedTools.getShareString(mcu
                    .getString(R.string.KeyLanguage), "0");
            if (isD01M() && shareLang.equals("2")) {
                return (T) Integer.valueOf(10);
            }
        } else if (key == PrimarySettingActivity_attendanceFlip_setVisibility) {
            // 英文时隐藏
            SharedTools sharedTools = mcu.getSharedTools();
            String shareLang = sharedTools.getShareString(mcu.getString(R.string.KeyLanguage), "0");
            // Hides the attendance entry for English on isD01M, isD01 and isD01_Low, while the
            // settings and task entries below are hidden only on isD01 and isD01_Low.
            if ((isD01M() || isD01() || isD01_Low()) && shareLang.equals("2")) {
                return (T) Boolean.FALSE;
            }
        } else if (key == PrimarySettingActivity_settingFlip_setVisibility
                || key == PrimarySettingActivity_taskFlip_setVisibility) {
            // 英文时隐藏
            SharedTools sharedTools = mcu.getSharedTools();
            String shareLang = sharedTools.getShareString(mcu.getString(R.string.KeyLanguage), "0");
            if ((isD01() || isD01_Low()) && shareLang.equals("2")) {
                return (T) Boolean.FALSE;
            }
        }else if (key == MessageSettingActivity_deviceNumberText_setTextSize
            || key == MessageSettingActivity_passwordText_setTextSize
            || key == MessageSettingActivity_onLineModeRadio_group_setTextSize) {
        SharedTools sharedTools = mcu.getSharedTools();
        String shareLang = sharedTools.getShareString(mcu.getString(R.string.KeyLanguage), "0");
        // 英文
        if (isD01M() && shareLang.equals("2")) {
            return (T) Integer.valueOf(11);
        }
        }else if (key == KEY_HIDE_DEVICE_CONFIGURE_START_ACTIVITY) {
            // 英文时隐藏
            SharedTools sharedTools = mcu.getSharedTools();
            String shareLang = sharedTools.getShareString(mcu.getString(R.string.KeyLanguage), "0");
            if ((isD01() || isD01_Low()) && shareLang.equals("2")) {
                return (T) Boolean.valueOf(true);
            }
        }
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }


    /**
     * Rechecks the model itself, so the broadcast goes out only on that model string whoever calls
     * it.
     */
    private void sendZxnBroadcast(Context context, boolean isLogin, String username) {
        if (Build.MODEL.equals("ZXAN10pro")) {
            Intent intent = new Intent("action.mcp.login.status");
            intent.putExtra("isLogin", isLogin);
            intent.putExtra("userName", username);
            context.sendBroadcast(intent);
        }
    }


    /**
     * Null until init calls registerC310BroadcastReceiver; exitAppCloseLed passes it to
     * unregisterReceiver.
     */
    private LocaleChangeReceiver localeChangeReceiver;

    private void registerC310BroadcastReceiver() {
        localeChangeReceiver = new LocaleChangeReceiver();
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_LOCALE_CHANGED);
        f.addAction(C310_USB_DISK_ACTION);
        mcu.registerReceiver(localeChangeReceiver, f);

    }

    /**
     * Every entry gets x 5, whatever the index and default.
     */
    @Override
    public float getSideBarXPos(int index, float defaultValue) {
        return 5;
    }

    /**
     * Entries are 12 apart starting at 11: index 0 gives 11 and index 3 gives 11 + 36 = 47; the
     * index 0 branch gives the same value as the formula.
     */
    @Override
    public float getSideBarYPos(int index, float defaultValue) {
        if (index == 0)
            return 11;
        return 11 + 12 * index;
    }
}
