/*
 * Device profile for the S86 model. init() sets the inherited feature fields and capture sizes,
 * pairs system actions with key broadcasts, and gets DeviceManager last. LEDs are set through
 * separate red, green and blue light switches; the yellow LED is the blue light. Red and yellow
 * blinking each run on a background thread. That thread loops while a volatile flag stays set, so
 * closeLED() only clears the flag and the loop ends after its current 600 ms cycle. The flashlight
 * is switched by openFlash(), which also posts an EventBus message with the new state.
 */
package com.mivibex.framework.phl;

import android.app.Activity;
import android.app.devicemanager.DeviceManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class S86Phl extends IPhl implements ICameraFeature, IUIFeature , IOtherFeature {
    private final String TAG = S86Phl.class.getSimpleName();
    private final String SNAPSHOT_SHORT_PRESS = "android.intent.action.PRESS_PIC_KEY";//电源按键 - 拍照 press 短按
    private final String SNAPSHOT_LONG_PRESS = "android.intent.action.LONG_PRESS_PIC_KEY";//电源按键 - 拍照 press 长按
    private final String SNAPSHOT_LONG_PRESS_UP = "android.intent.action.LONG_PRESS_PIC_KEY_CANCELED";//电源按键 - 拍照 抬起 长按
    private final String VIDEO_SHORT_PRESS = "android.intent.action.PRESS_FN_KEY"; //电源按键 - fn 短按
    private final String VIDEO_LONG_PRESS ="android.intent.action.LONG_PRESS_FN_KEY"; //电源按键 - fn 长按
    private final String AUDIO_SHORT_PRESS = "android.intent.action.PRESS_RECORD_KEY"; //电源按键 - 收音 press 短按
    private final String AUDIO_LONG_PRESS = "android.intent.action.LONG_PRESS_RECORD_KEY"; //电源按键 - 收音 press 长按

    private MCUApplication mcu;
    private DeviceManager deviceManager;

    @Override
    public void init(Context ctx) {
        // Casts the application context, so a context whose application is not an MCUApplication
        // throws ClassCastException.
        mcu = (MCUApplication) ctx.getApplicationContext();
        pttHdxEnable = true;
        displayScale = "4/3";//显示比例
        floatingFunction = false;//悬浮
        startActivity = 1; //default=0 else=1
        brandItemVisible = true;//名牌模块
        brandEnable = true;//默认开启
        useCamera2 = true;
        // Recording is 1920x1080 and video is 1280x720.
        recordWidth = 1920;
        recordHeight = 1080;
        videoWidth = 1280;
        videoHeight = 720;
        //一些系统广播事件对应的系统Action
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), SNAPSHOT_SHORT_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), SNAPSHOT_LONG_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), SNAPSHOT_LONG_PRESS_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_SHORT_PRESS));
        // A long press of the fn key carries PhlLedParams(5, 4), the same pair openLED() handles
        // in case 5 to set the flash mode.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(5, 4)), VIDEO_LONG_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_SHORT_PRESS));
        // Two entries share AUDIO_LONG_PRESS, so one broadcast appears in the list with two
        // actions, SOS and video upload.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), AUDIO_LONG_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), AUDIO_LONG_PRESS));

        // Set last; the light helpers check it for null, so LED calls made before init() do
        // nothing.
        deviceManager = DeviceManager.getInstance();
    }

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("S86");
    }


    @Override
    public void openLED(int whichLED, int sw) {
        // Each LED reacts to one sw value only: green to 1 (steady), red and yellow to 2
        // (blinking), and case 5 to 4. Other combinations are ignored.
        switch (whichLED) {
            case 3:
                if (sw == 1) { //亮度 绿灯 开启长亮
                    greenLightEnable(true);
                }
                break;
            case 1:
                if (sw == 2){ //亮度 红灯 开启闪烁
                    // The flag check stops a second blink thread from starting while one is
                    // already running.
                    if (!isRedFlashOpen) {
                        isRedFlashOpen = true;
                        controlRedFlash();
                    }
                }
                break;
            case 2:
                if (sw == 2){ //亮度 黄灯（蓝光） 开启闪烁
                    if (!isYellowFlashOpen) {
                        isYellowFlashOpen = true;
                        controlYellowFlash();
                    }
                }
                break;
            case 5:
                if (sw == 4) {
                    FlashUtils.getInstance(mcu).setFlashModel();
                }
                break;
        }
    }

    /**
     * Volatile because the blink threads read these values while callers on other threads write
     * them.
     */
    private volatile boolean isRedFlashOpen = false;
    private volatile boolean isYellowFlashOpen = false;
    private volatile Thread redFlashThread;
    private volatile Thread yellowFlashThread;

    @Override
    public void closeLED(int whichLED) {
        switch (whichLED) {
            case 3: {
                greenLightEnable(false);
                break;
            }
            case 1: {
                // Clearing the flag ends the loop at its next check. Each pass ends with the light
                // off, so the red light is left dark.
                isRedFlashOpen = false;
                break;
            }
            case 2: {
                isYellowFlashOpen = false;
                break;
            }
        }
    }

    @Override
    public void exitAppCloseLed() {
        // Turns the flashlight off and posts the matching event.
        openFlash(false);
    }

    /**
     * 绿灯
     * @param enable
     */
    private void greenLightEnable(boolean enable){
        if (deviceManager != null) {
            deviceManager.greenLightEnable(enable);
        }
    }

    /**
     * 红灯
     * @param enable
     */
    private void redLightEnable(boolean enable){
        if (deviceManager != null) {
            deviceManager.redLightEnable(enable);
        }
    }

    /**
     * 黄灯（蓝光）
     * @param enable
     */
    private void yellowLightEnable(boolean enable){
        if (deviceManager != null) {
            // The yellow LED is driven by the blue light switch.
            deviceManager.blueLightEnable(enable);
        }
    }

    /***
     * 开启/关闭闪光灯硬件接口
     * @param enable
     */
    public void openFlash(boolean enable) {
        if (deviceManager != null) {
            deviceManager.openFlash(enable);
            // Posts event 3141 with the requested state, and only when a DeviceManager exists.
            EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{enable}));
        }
    }

    private void controlRedFlash() {
        redFlashThread = new Thread(() -> {
            // The loop also stops when this thread is no longer the stored one, so a newer thread
            // takes over from an old one. Each cycle is 300 ms on and 300 ms off, a 600 ms period.
            while (isRedFlashOpen && redFlashThread == Thread.currentThread()) {
                //亮300毫秒，灭300毫秒
                redLightEnable( true);
                SystemClock.sleep(300);
                redLightEnable( false);
                SystemClock.sleep(300);
            }
        });
        redFlashThread.start();
    }

    private void controlYellowFlash() {
        yellowFlashThread = new Thread(() -> {
            while (isYellowFlashOpen && yellowFlashThread == Thread.currentThread()) {
                //亮300毫秒，灭300毫秒
                yellowLightEnable( true);
                SystemClock.sleep(300);
                yellowLightEnable( false);
                SystemClock.sleep(300);
            }
        });
        yellowFlashThread.start();
    }

    @Override
    public int getCamera1Rotation(int cameraId) {
        // Camera 0 is turned 180 degrees on both the Camera1 and Camera2 paths; other cameras use
        // the interface defaults.
        if (cameraId == 0) {
            return 180;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraId);
    }

    @Override
    public int getCamera2Rotation(int cameraId) {
        if (cameraId == 0) {
            return 180;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraId);
    }

    @Override
    public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
        // Photos from camera 0 are rotated only when Camera2 is not in use.
        if (!useCamera2 && cameraId == 0) {
            return 180;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraId, useCamera2);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defVal) {
        // The power-on event delay is 0, and the initial media volume scale is 1.0, which is 100%.
        if (key == KEY_POWER_ON_EVENT_DELAY_TIME) {
            return (T)(Integer)0;
        } else if (key == IOtherFeature.KEY_IS_NAME_BADGE_DEVICE) {
            return (T) Boolean.TRUE;
        } else if (key == IOtherFeature.KEY_INTI_MEDIA_VOLUME_SCALE) { //初始化音量百分比，0-1.0，1.0=100%
            return (T)(Float)1f;
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defVal);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... param) {

        if (action == ICameraFeature.Action.FLASH_ACTION) { //手电筒
            // The new FlashUtils.status is passed straight to openFlash(), so the flag and the
            // hardware state change together.
            FlashUtils.status = !FlashUtils.status;
            openFlash(FlashUtils.status);
            return true;
        }

        return ICameraFeature.super.interceptCameraAction(action, param);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defVal) {
        // The UI is initialised with a delay, and the main activity starts in landscape.
        if (key == KEY_NEED_DELAY_INIT_UI) {
            return (T) Boolean.TRUE;
        } else if (key == MainBaseActivity_onCreate_Orientation_Landscape) {
            return (T) Boolean.TRUE;
        }

        return IUIFeature.super.getUIGlobalFeature(key, defVal);
    }

    @Override
    public void closeIRCUT() { //s86没有ircut信号
    }

    @Override
    public void openIRCUT() {//s86没有ircut信号
    }

    @Override
    public void openAutoIR() {//s86没有autoir信号

    }

    @Override
    public void closeAutoIR() {//s86没有autoir信号

    }

    @Override
    public String getUniqueCode() {
        // Returns an empty string when called before init() has set deviceManager.
        return deviceManager != null ? deviceManager.getImei() : "";
    }

    @Override
    public int getSixPalaceGideCol(Activity activity) {
        // The six-palace grid on this device is 3 columns by 1 row.
        return 3;
    }

    @Override
    public int getSixPalaceGridRow(Activity activity) {
        return 1;
    }
}
