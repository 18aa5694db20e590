/*
 * Adapts the shared peripheral layer to devices whose Build.MODEL is "DSJ-BFTD1". init binds key
 * codes to named system actions. The feature getters answer overrides for some keys and pass every
 * other key to the interface defaults. The LED and IR-cut methods drive hardware by writing one
 * ASCII digit to sysfs files. On/off state for each light lives in static flags, so all instances
 * share it and it survives a new init; openLED toggles these flags and closeLED clears them. init
 * must run before any method that uses mContext, mcu or mpu.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.mivibex.camera.CameraHolder;
import com.mivibex.common.FlashUtils;
import com.mivibex.common.TTSManager;
import com.mivibex.conf.PlayConfBell;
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
import com.mivibex.service.MPUApplication;
import com.mivibex.view.surfaceView.ResizeAbleSurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BFTDPhl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    private static final String TAG = "BFTD";
    public static final String EFFECT_NONE = Camera.Parameters.EFFECT_NONE;
    public static final String EFFECT_MONO = Camera.Parameters.EFFECT_MONO;

    /**
     * Set by init and used for the camera, flash, bell and TTS calls, so it must not be used
     * before init.
     */
    private Context mContext;
    private MCUApplication mcu;
    private MPUApplication mpu;

    /**
     * Sysfs control files for the lights; controlLed opens one of them for each write and sends a
     * single '1' or '0'.
     */
    private static final String RED_LED_DEV = "/sys/class/led/red";
    private static final String YELLOW_LED_DEV = "/sys/class/led/yellow";
    private static final String GREEN_LED_DEV = "/sys/class/led/green";
    private static final String LASER_CTRL = "/sys/class/led/laser";
    private static final String FLASHLIGHT_FILE = "/sys/class/led/flashled";
    private static final byte[] LIGHT_ON = { '1' };
    private static final byte[] LIGHT_OFF = { '0' };
    /**
     * Remembered on/off state for each light. It is static, so every instance shares it. It is
     * never read back from the device; only openLED toggles and closeLED clears change it.
     */
    private static boolean LED_RED_FLAG = false;
    private static boolean LED_YELLOW_FLAG = false;
    private static boolean LED_GREEN_FLAG = false;
    private static boolean LED_LASER_FLAG = false;
    private static boolean RED_BLUE_FLASH_ALARM = false;

    private static final String INFRARED_CTRL = "/sys/kernel/infrared_ctrl/infraredctrl";
    /**
     * The IR-cut motor file also accepts '2', which resetMotor writes after every on/off command;
     * INFRARED_CTRL is the separate IR lamp used by openLED case 7.
     */
    private static final String IR_MOTOR_DEV  = "/sys/class/led/irmotor";
    private static final byte[] IR_ON = { '1' };
    private static final byte[] IR_OFF = { '0' };
    private static final byte[] MOTOR_RESET = { '2' };
    private static boolean LED_IR_FLAG = false;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-BFTD1");
    }

    @Override
    public void init(Context context) {
        mContext = context;
        mcu = (MCUApplication)mContext.getApplicationContext();
        mpu = mcu.getMPUApplication();

        pttHdxEnable = true;
        systemPreview = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        // Each binding pairs a key code with an event type and an action, and one key code may
        // carry several types. For example, 20 takes a snapshot with type 1 and toggles the alarm
        // (LED index 6) with type 3, and 21 starts PTT with type 3 and ends it with type 4.
        mKeyEvents = new ArrayList<PhlKeyEvent>();
        // 绑定默认数据
        mKeyEvents.add(new PhlKeyEvent(22,
                1, new SystemAction("sys.record.audio")));
        mKeyEvents.add(new PhlKeyEvent(2,
                1, new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(20,
                1, new SystemAction("sys.snapshot")));
        mKeyEvents.add(new PhlKeyEvent(20,
                3, new SystemAction("sys.led.control",
                new PhlLedParams(6 /* FLASH */, 1))));
        mKeyEvents.add(new PhlKeyEvent(22,
                3, new SystemAction("sys.led.control",
                new PhlLedParams(4 /* Laser */, 1))));
        mKeyEvents.add(new PhlKeyEvent(76,
                1, new SystemAction("sys.mark.file")));
        mKeyEvents.add(new PhlKeyEvent(19,
                3, new SystemAction("sys.led.control", new PhlLedParams(5, 1))));
        mKeyEvents.add(new PhlKeyEvent(76,
                3, new SystemAction("sys.sos")));
        mKeyEvents.add(new PhlKeyEvent(21,
                3, new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(21,
                4, new SystemAction("sys.ptt.end")));
    }

    @Override
    public void forceConfig() {
        // Overwrites the custom OSD text with the model name for both video and photo, in the
        // share data and in the live OSD configs.
        mcu.getMPUApplication().getMpuShareDate().setOsdCustomEdit("DSJ-BFTD1");
        mcu.getMPUApplication().getMpuShareDate().setOsdCustomEditPhoto("DSJ-BFTD1");
        mcu.getMPUApplication().getOSDConfig().szCustomText = "DSJ-BFTD1";
        mcu.getMPUApplication().getPhotoOSDConfig().szCustomText = "DSJ-BFTD1";
    }

    /**
     * Only item 1 of the video OSD items is switched on; the other items keep the values they had.
     */
    @Override
    public void defaultVideoOsdConfig() {
        //默认开启视频OSD
        mcu.getMPUApplication().getOSDConfig().stItem[1].iEnable = 1;
    }

    @Override
    public void defaultPhotoOsdConfig() {
        //默认的拍照OSD自定义文字
        mcu.getMPUApplication().getPhotoOSDConfig().szCustomText = "DSJ-BFTD1";
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T def) {
        // TTS broadcasting is forced on for this model; openLED case 6 uses TTSManager to speak
        // the alarm state.
        if (key == KEY_USE_TTS_BROADCAST) {
            return (T) Boolean.TRUE;
        }

        return IOtherFeature.super.getOtherGlobalFeature(key, def);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) {
        if (key == KEY_MAX_CONCURRENT_CAPTURES) {
            // 最多同时触发一次拍照
            return (T) Integer.valueOf(1);
        }
        else if (key == KEY_CAM1_CUSTOM_PHOTO) {
            // Answers TRUE only while a camera is open and its colour effect is not mono. With no
            // camera, or with mono, control falls through to the interface default instead of
            // returning FALSE.
            Camera camera = CameraHolder.getCameraHolder(mContext).getCamera();
            if (camera != null && !camera.getParameters().getColorEffect().equals(EFFECT_MONO)) {
                return (T) Boolean.TRUE;
            }
        }
        // 支持IR CUT
        else if (key == KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        }
        // 支持自动IR CUT
        else if (key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        }
        // 调整显示方向
        else if (key == KEY_CAM1_OVERRIDE_SYSTEM_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        }

        return ICameraFeature.super.getCameraGlobalFeature(key, def);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        // 光感器参数
        if (action == IOtherFeature.Action.CUSTOM_COMMON_PROCESS_LIGHT_SENSOR) {
            // Intercepts light-sensor processing only when the first argument is 133. The int is
            // widened to float for the comparison, so 133 matches and every other value goes to
            // the default.
            return ((int) args[0]) == 133.0F;
        }
        // 警报声音无限循环
        else if (action == IOtherFeature.Action.SOUND_POOL_LOOP_FOREVER) {
            // Matches the alarm resource that openLED case 6 plays, so only that sound is looped.
            return ((int) args[0]) == R.raw.police_alarm_bftd;
        }

        return IOtherFeature.super.interceptOtherAction(action, args);
    }

    @Override
    public List<Camera.Size> getCamera1PhotoResolution(Camera camera, boolean enhancePhoto) {
        // 加入自定义拍照分辨率
        if (enhancePhoto) {
            // Puts six custom sizes ahead of the supported list, but the sort below reorders
            // everything, so where they are inserted does not decide the final order. Supported
            // sizes that equal a custom one are kept twice.
            List<Camera.Size> list = camera.getParameters().getSupportedPictureSizes();
            list.add(0, camera.new Size(8000, 4512));
            list.add(1, camera.new Size(7542, 4243));
            list.add(2, camera.new Size(5936, 3354));
            list.add(3, camera.new Size(5312, 2992));
            list.add(4, camera.new Size(4619, 2589));
            list.add(5, camera.new Size(3984, 2256));
            // 按像素从高到低排序
            Collections.sort(list, (Camera.Size size1, Camera.Size size2) -> {
                // The arguments are swapped so the sort is descending by pixel count. For example,
                // 8000x4512 (36,096,000 pixels) comes before 3984x2256 (8,987,904).
                return Integer.compare(size2.width * size2.height, size1.width * size1.height);
            });
            return list;
        }

        return ICameraFeature.super.getCamera1PhotoResolution(camera, enhancePhoto);
    }

    @Override
    public void fixPreviewSurfaceStretch(ResizeAbleSurfaceView surfaceView) {
        // The scale must be "width/height" with integers on both sides; a missing "/" or a
        // non-number throws. "4/3" leaves the view alone. Under system preview, a zero on either
        // side, such as "0/3", shrinks the view to 480x270.
        String str_scale = mpu.getMpuShareDate().getDisplayScale();
        String[] proportion = str_scale.split("/");
        int scale_width_int = Integer.parseInt(proportion[0]);
        int scale_height_int = Integer.parseInt(proportion[1]);
        if (mpu.getMpuShareDate().isSystemPreview() && (scale_height_int==0 || scale_width_int==0)){
            surfaceView.resize(480,270);
        }
    }

    @Override
    public void openLED(int index, int value) {
        // Any value other than 1 is ignored. Each call with 1 flips the stored flag, so two calls
        // with 1 turn a light on and then off again.
        if (value == 1) {
            switch (index) {
                case 1: // 照明灯-红灯
                    LED_RED_FLAG = !LED_RED_FLAG;
                    controlLed(RED_LED_DEV, LED_RED_FLAG);
                    break;
                case 2: // 照明灯-黄灯
                    LED_YELLOW_FLAG = !LED_YELLOW_FLAG;
                    controlLed(YELLOW_LED_DEV, LED_YELLOW_FLAG);
                    break;
                case 3: // 照明灯-绿灯
                    LED_GREEN_FLAG = !LED_GREEN_FLAG;
                    controlLed(GREEN_LED_DEV, LED_GREEN_FLAG);
                    break;
                case 4: // 红外灯-激光
                    LED_LASER_FLAG = !LED_LASER_FLAG;
                    controlLed(LASER_CTRL, LED_LASER_FLAG);
                    break;
                case 5: // 照明灯-白光照明灯
                    // No flag is kept for the white light; its state is left to FlashUtils.
                    FlashUtils.getInstance(mContext).setFlashModel();
                    break;
                case 6: // 声光攻击警报
                    // Starting the alarm plays the looped alarm sound and speaks a warning;
                    // stopping it halts playback and speaks the all-clear. In both cases the flash
                    // LED file then follows the new flag.
                    RED_BLUE_FLASH_ALARM = !RED_BLUE_FLASH_ALARM;
                    if (RED_BLUE_FLASH_ALARM){
                        PlayConfBell.playBell(mContext, R.raw.police_alarm_bftd);
                        TTSManager.speak(mContext, "警告");
                    }else {
                        PlayConfBell.stopPlay();
                        TTSManager.speak(mContext, "解除警报");
                    }
                    controlLed(FLASHLIGHT_FILE, RED_BLUE_FLASH_ALARM);
                    break;
                case 7: // 红外灯-红外灯
                    // This flag is for the IR lamp and is separate from the IR-cut motor that
                    // openIRCUT and closeIRCUT drive.
                    LED_IR_FLAG = !LED_IR_FLAG;
                    controlLed(INFRARED_CTRL, LED_IR_FLAG);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void closeLED(int index) {
        // Only indices 1 to 3 are handled, and other indices do nothing. The static flag of each
        // handled light is cleared here.
        switch (index) {
            case 1:
                LED_RED_FLAG = false;
                controlLed(RED_LED_DEV, false);
                break;
            case 2:
                LED_YELLOW_FLAG = false;
                controlLed(YELLOW_LED_DEV, false);
                break;
            case 3:
                LED_GREEN_FLAG = false;
                controlLed(GREEN_LED_DEV, false);
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // Writes '1' to the IR-cut motor, then selects the colour effect; closeIRCUT does the same
        // with '0' and the black-and-white effect.
        controlIRCUT(true);
        // 彩色模式
        PhlMgr.getInst().chooseColorEffect(mContext, true);
    }

    @Override
    public void closeIRCUT() {
        controlIRCUT(false);
        // 黑白模式
        PhlMgr.getInst().chooseColorEffect(mContext, false);
    }

    @Override
    public void openAutoIR() {
        // 设置光感器
        ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName()))
                .registerLightSensor(1, 30, 5);
    }

    @Override
    public void closeAutoIR() {
        ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName()))
                .unregisterLightListener();
    }

    /**
     * Any failure, including a missing file, is only logged. Flags changed by the caller therefore
     * stay changed even when the hardware write did not happen.
     */
    private static void controlLed(String LED_PATH, boolean mode) {
        try (FileOutputStream mFileOutputStream = new FileOutputStream(LED_PATH)) {
            if (mode)
                mFileOutputStream.write(LIGHT_ON);
            else
                mFileOutputStream.write(LIGHT_OFF);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * The body is empty, so no light is switched off from here.
     */
    @Override
    public void exitAppCloseLed() {
    }

    /**
     * Makes two separate writes: the on/off digit first, then the '2' from resetMotor. If the
     * first write fails it is logged and the reset is still attempted.
     */
    private void controlIRCUT(boolean mode) {
        try (FileOutputStream fop = new FileOutputStream(IR_MOTOR_DEV)) {
            if(mode)
                fop.write(IR_ON);
            else
                fop.write(IR_OFF);
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }

        // 恢复马达初始化位置
        resetMotor();
    }

    private void resetMotor() {
        try (FileOutputStream fop = new FileOutputStream(IR_MOTOR_DEV)) {
            fop.write(MOTOR_RESET);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T def) {
        int scale_width_int = 0;
        int scale_height_int = 0;
        // Returns null, meaning no margins, only under system preview when both sides parse to 0.
        // Unlike fixPreviewSurfaceStretch, a single zero side does not qualify and falls through
        // to the default.
        if (key == VideoPreviewActivity_surfaceView_LayoutParams_setMargins) {
            // 不设置边界，隐藏上下黑屏
            if (mcu.getMPUApplication().getMpuShareDate().isSystemPreview()) {
                String str_scale = mcu.getMPUApplication().getMpuShareDate().getDisplayScale();
                String[] proportion = str_scale.split("/");
                scale_width_int = Integer.parseInt(proportion[0]);
                scale_height_int = Integer.parseInt(proportion[1]);
                if (scale_width_int == 0 && scale_height_int == 0) {
                    return null;
                }
            }
        }
        else if (key == PhotoSettingActivity_burstPhotoNum_setVisibility
                || key == PhotoSettingActivity_burstModeSwitchItem_setVisibility
                || key == PhotoSettingActivity_tvBurstNums_setVisibility) {
            // All three burst-photo settings are shown on this model.
            return (T) Boolean.TRUE;
        }
        else if (key == KEY_BFTD_SHOW_DEVICE_NAME) {
            // The device name is shown only under system preview; otherwise the default answers.
            if (mcu.getMPUApplication().getMpuShareDate().isSystemPreview()) {
                return (T) Boolean.TRUE;
            }
        }

        return IUIFeature.super.getUIGlobalFeature(key, def);
    }
}
