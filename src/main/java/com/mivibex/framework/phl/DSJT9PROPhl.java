/*
 * Adapts the app's hardware, camera, audio and other feature hooks to devices whose model is
 * DSJ-T9PRO or B302. init opens a DeviceManagerService, sets display and feature flags, starts a
 * dedicated LED thread and registers key broadcasts against system actions, so it must run before
 * any LED or IR call. openLED and closeLED dispatch on a numeric type to red and yellow flash
 * loops on the LED thread, the green light, the strobe, the photo fill light and the IR cut
 * filter. The manual IR toggle and the auto-IR polling thread share isIRCutOpen, and each loop
 * stops once its volatile flag is cleared. Camera, audio and other feature overrides return
 * per-model values and otherwise fall back to the interface defaults.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.android.devicemanager.DeviceManagerService;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.IAudioFeature;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class DSJT9PROPhl extends IPhl implements DeviceManagerService.OnConnectedListener, ICameraFeature,IOtherFeature,IAudioFeature {
    private final String TAG = DSJT9PROPhl.class.getSimpleName();
    private DeviceManagerService service;
    private Handler ledHandler;
    private HandlerThread handlerThread;
    //红蓝灯状态
    private boolean isRedBlueLightOpen = false;
    //夜视状态
    private boolean isIRCutOpen = false;
    //自动夜视开关
    private volatile boolean isAutoIROpen = false;
    /**
     * Each auto-IR loop runs only while this field still refers to its own thread, so assigning a
     * new thread makes any older loop leave at its next check.
     */
    private volatile Thread autoIRThread;
    //红灯状态
    private volatile boolean isRedLightFlashOpen = false;
    //黄灯状态
    private volatile boolean isYellowLightFlashOpen = false;

    /**
     * 录像键 Dn
     */
    public static final String VIDEO_DOWN = "android.intent.action.PRESS_VIDEO_KEY";
    /**
     * 录像键 Up
     */
    public static final String VIDEO_UP = "android.intent.action.UP_VIDEO_KEY";
    /**
     * 录像键 Dn
     */
    public static final String VIDEO_DOWN2 = "android.intent.action.VIDEO_DOWN";

    /**
     * 录像键 Up
     */
    public static final String VIDEO_UP2 = "android.intent.action.VIDEO_UP";
    /**
     * 录音键 Dn
     */
    public static final String AUDIO_DOWN = "android.intent.action.PRESS_RECORD_KEY";

    /**
     * 录音键 Up
     */
    public static final String AUDIO_UP = "android.intent.action.UP_RECORD_KEY";

    //四个扳机键
    public static final String SOS_DOWN = "android.intent.action.PRESS_SOS_KEY";
    public static final String SOS_UP = "android.intent.action.UP_SOS_KEY";
    public static final String PTT_DOWN = "android.intent.action.DOWN_PTT_KEY";
    public static final String PTT_UP = "android.intent.action.UP_PTT_KEY";
    public static final String PHOTO_DOWN = "android.intent.action.PRESS_PIC_KEY";
    public static final String PHOTO_UP = "android.intent.action.UP_PIC_KEY";
    public static final String MARK_DOWN = "android.intent.action.PRESS_MARK_KEY";
    public static final String MARK_UP = "android.intent.action.UP_MARK_KEY";

    private MCUApplication mcu;
    @Override
    public void init(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
        // The service is built with a single-thread executor and this object as its connection
        // listener; onConnected does nothing here, so every call below checks only that service is
        // non-null.
        service = new DeviceManagerService(mcu,Executors.newSingleThreadExecutor(),this);
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        // The thread must be started before getLooper is called, because its looper exists only
        // once the thread runs; all LED posts then run in order on this one thread.
        handlerThread = new HandlerThread("led-control");
        handlerThread.start();
        ledHandler = new Handler(handlerThread.getLooper());
        // Both video key variants map to sys.record and the audio key maps to sys.record.audio,
        // with only their down actions registered, while the four trigger keys register both down
        // and up under sys.customized.
        mBcstEvents = new ArrayList<>();
        //录像广播
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_DOWN));
        //录像广播
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_DOWN2));
        //音频广播
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_DOWN));
        //SOS DOWN
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_DOWN));
        //SOS UP
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_UP));
        //PTT DOWN
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
        //PTT UP
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));
        //PHOTO DOWN
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PHOTO_DOWN));
        //PHOTO UP
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PHOTO_UP));
        //MARK DOWN
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), MARK_DOWN));
        //MARK UP
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), MARK_UP));
    }

    @Override
    public boolean isMatchDevice() {
        // Exact string match on the build model, so any other model name, including a different
        // letter case, does not match.
        return Build.MODEL.equals("DSJ-T9PRO") || Build.MODEL.equals("B302");
    }

    @Override
    public void openLED(int type,int flag) {
        switch (type){
            case 1://红灯
                // Only the first open starts a loop; repeated opens while the flag is set post
                // nothing, so at most one red loop is queued per on period.
                if (!isRedLightFlashOpen){
                    isRedLightFlashOpen = true;
                    controlRedLightFlash();
                }
                break;
            case 2://黄灯
                if (!isYellowLightFlashOpen){
                    isYellowLightFlashOpen = true;
                    controlYellowLightFlash();
                }
                break;
            case 3://绿灯
                // Posting puts the green change behind any work already queued, so it waits while
                // a flash loop is running on the LED thread.
                ledHandler.post(() ->  setGreenLightStatus(true));
                break;
            case 7://红外
                // While auto IR is on, the manual toggle returns before touching the filter, which
                // leaves the polling thread in sole control of it.
                if (isAutoIROpen) return;
                if (isIRCutOpen){
                    closeIRCUT();
                    // Shared data records 2 after the filter closes and 1 after it opens, and
                    // event 3208 is posted in both branches.
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                }else {
                    openIRCUT();
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                }
                EventBusCustom.post(3208);
                break;
            case 6://红蓝爆闪
                // Each type 6 call flips the strobe, so a second call turns it off; closeLED has
                // no strobe case.
                isRedBlueLightOpen = !isRedBlueLightOpen;
                setStrobeEffect(isRedBlueLightOpen);
                break;
            case 5://拍照补光灯
                FlashUtils.getInstance(mcu).setFlashModel();
                break;
        }
    }

    @Override
    public void closeLED(int type) {
        // Types 1 and 2 only clear the flag, and the loop sees it after finishing its current
        // on-off cycle, so the light ends off, up to 600 ms later. Types other than 1, 2 and 3 are
        // ignored.
        switch (type){
            case 3:
                ledHandler.post(() -> setGreenLightStatus(false));
                break;
            case 1:
                isRedLightFlashOpen = false;
                break;
            case 2:
                isYellowLightFlashOpen = false;
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // The flag is set before the hardware call, so the auto-IR thread sees the new state on
        // its next pass.
        isIRCutOpen = true;
        setIrCutOpen(isIRCutOpen);
        PhlMgr.getInst().chooseColorEffect(mcu,true);
    }

    @Override
    public void closeIRCUT() {
        isIRCutOpen = false;
        setIrCutOpen(isIRCutOpen);
        PhlMgr.getInst().chooseColorEffect(mcu,false);
    }

    @Override
    public void openAutoIR() {
        // The guard keeps a second polling thread from starting while auto IR is on. A thread from
        // an earlier session stops after its current sleep.
        if (!isAutoIROpen){
            isAutoIROpen = true;
            controlAutoIR();
        }
    }

    @Override
    public void closeAutoIR() {
        // Only the flag is cleared; the polling thread exits at its next loop check, after up to 2
        // s of sleep.
        isAutoIROpen = false;
    }

    @Override
    public void exitAppCloseLed(){
        // Flags are cleared before the thread quits, so a flash loop that is still running ends
        // its cycle and lets the quit complete.
        setStrobeEffect(false);
        setFlashLightEnable(false);
        isRedLightFlashOpen = false;
        isYellowLightFlashOpen = false;
        isAutoIROpen = false;
        if (null != handlerThread){
            // quitSafely lets queued LED work finish first; the cleared flags end a running flash
            // loop within one cycle.
            handlerThread.quitSafely();
            handlerThread = null;
            ledHandler = null;
        }
    }

    private void setStrobeEffect(boolean open){
        if (null != service){
            service.setStrobeEffect(open);
        }
    }

    public void setFlashLightEnable(boolean enable){
        if (null != service){
            service.setFlashLightStatus(enable);
            // Event 3141 carrying the new value is posted only when the service exists.
            EventBus.getDefault().post(new EventBusMessage(3141,new Object[]{enable}));
        }
    }

    /**
     * 设置红外夜视
     */
    private void setIrCutOpen(boolean open){
        if (null != service){
            service.setIRCutEnabled(open);
            // Infrared brightness follows the filter: 10 when open, 0 when closed.
            service.setInfraredBrightness(open ? 10 : 0);
        }
    }

    /**
     * 自动夜视
     */
    private void controlAutoIR(){
        autoIRThread = new Thread(() -> {
                    while (isAutoIROpen && Thread.currentThread() == autoIRThread) {
                        //保证camera存在以后执行
                        if (mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() <= 0 ||
                                !mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mcu).getCount() <= 0) {
                            SystemClock.sleep(2000);
                            continue;
                        }
                        if (null != service){
                            int brightness = service.getProximitySensorValue();
                            // Thresholds form a dead band: a reading at or below 10 opens the
                            // filter and one at or above 30 closes it. Readings from 11 to 29 keep
                            // the current state, so after opening at 8, a reading of 20 leaves it
                            // open.
                            if (brightness <= 10 && !isIRCutOpen){
                                openIRCUT();
                            } else if (brightness >= 30 && isIRCutOpen){
                                closeIRCUT();
                            }
                        }

                        // The sensor is polled every 500 ms once a camera is present.
                        SystemClock.sleep(500);
                    }
                });
        autoIRThread.start();

    }

    @Override
    public void onConnected() {
    }

    @Override
    public String getUniqueCode() {
        // Returns the slot 0 IMEI, or an empty string before the service exists.
        return service != null ? service.getImei(0) : "";
    }

    @Override
    public int getCamera1Rotation(int index) {
        // Camera1 index 1 rotates 270 and index 4 rotates 90; every other index uses the interface
        // default.
        if (index == 1){
            return 270;
        } else if (index == 4){
            return 90;
        }
        return ICameraFeature.super.getCamera1Rotation(index);
    }

    @Override
    public int getCamera2Rotation(int index) {
        if (index == 1 || index == 4){
            return 90;
        }
        return ICameraFeature.super.getCamera2Rotation(index);
    }

    //给出对应的摄像头camera1实际下标
    @Override
    public int getCamera1Index(int index) {
        // Logical camera 4 opens camera1 device 2; other indices use the default mapping.
        if (index == 4){
            return 2;
        }
        return  ICameraFeature.super.getCamera1Index(index);
    }

    @Override
    public int getDefaultCameraRenderRotation(int index) {
        if (index == 1 || index == 4){
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(index);
    }

    //修正拍照旋转角度
    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // Camera2 index 1 gives 180 and index 0 gives 270, while camera1 index 1 gives 270 and
        // index 4 gives 90. Camera2 index 4 and all other cases take the default.
        if (useCamera2){
            if (cameraIndex == 1){
                return 180;
            } else if (cameraIndex == 0){
                return 270;
            }
        } else {
            if (cameraIndex == 1){
                return 270;
            } else if (cameraIndex == 4){
                return 90;
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultVal) {
        // Keys are compared by identity, so only these exact key constants match.
        if (key == KEY_CAM1_NUMBER){
            return (T) Integer.valueOf(3);
        } else if(key == KEY_CAMERA_PHOTO_NEED_MIRROR){
            //摄像头下标为1时拍照镜像
            if(mcu.getCameraIndex() == 1){
                return (T) Boolean.TRUE;
            }
        } else if (key == KEY_SUPPORT_IRCUT){
            return (T) Boolean.TRUE;
        } else if (key == KEY_SUPPORT_AUTO_IRCUT){
            return (T) Boolean.TRUE;
        } else if (key == KEY_HAS_AF_CAMERA){
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultVal);
    }

    //自定义对应的拦截事件
    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... args) {
        if (action == ICameraFeature.Action.FLASH_ACTION){
            // Each flash action flips the static FlashUtils status and applies it, and returning
            // true means the default handling does not run.
            FlashUtils.status = (!FlashUtils.status);
            setFlashLightEnable(FlashUtils.status);
            return true;
        }
        return  ICameraFeature.super.interceptCameraAction(action,args);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defval) {
        if (key == KEY_POWER_ON_EVENT_DELAY_TIME){
            // The power-on event delay is set to 0 for these models.
            return (T) Integer.valueOf(0);
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defval);
    }

    @Override
    public <T> T getAudioGlobalFeature(IAudioFeature.Key<T> key, T defaultVal) {
        // Only DSJ-T9PRO records from the CAMCORDER source, and B302 gets the default source.
        if (key == KEY_MIC_AUDIO_SOURCE && Build.MODEL.equals("DSJ-T9PRO")){
            return (T) Integer.valueOf(MediaRecorder.AudioSource.CAMCORDER);
        }
        return IAudioFeature.super.getAudioGlobalFeature(key, defaultVal);
    }

    /*============led灯============*/


    /**
     * 绿灯开关
     */
    private void setGreenLightStatus(boolean status){
        if (null == service) return;
        // The on state writes the solid color and the off state writes TRANSPARENT; the two
        // trailing arguments are always 0.
        service.setGreenLightStatus(status ? Color.GREEN : Color.TRANSPARENT,0,0);
    }

    private void setRedLightStatus(boolean status){
        if (null == service) return;
        service.setRedLightStatus(status ? Color.RED : Color.TRANSPARENT,0,0);
    }

    private void setYellowLightStatus(boolean status){
        if (null == service) return;
        service.setYellowLightStatus(status ? Color.YELLOW : Color.TRANSPARENT,0,0);
    }

    /**
     * 红灯长闪
     */
    private void controlRedLightFlash(){
        ledHandler.post(() -> {
            // Each cycle is 300 ms on then 300 ms off. The loop occupies the LED thread until its
            // flag clears, so later posts, including the yellow loop and the green light, wait
            // until then.
            while (isRedLightFlashOpen){
                setRedLightStatus(true);
                SystemClock.sleep(300);
                setRedLightStatus(false);
                SystemClock.sleep(300);
            }
        });
    }

    /**
     * 黄灯长闪
     */
    private void controlYellowLightFlash(){
        ledHandler.post(() -> {
            while (isYellowLightFlashOpen){
                setYellowLightStatus(true);
                SystemClock.sleep(300);
                setYellowLightStatus(false);
                SystemClock.sleep(300);
            }
        });
    }
}
