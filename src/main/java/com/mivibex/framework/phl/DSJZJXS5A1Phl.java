/*
 * Adapts the app to devices whose Build.MODEL is DSJ-ZJXS5A1. init maps hardware key broadcasts to
 * system actions. The feature getters override camera rotation, mirroring and capability answers,
 * and the LED and IR methods drive lights through PolicyManager. Red and yellow flashing run as
 * loops on the single ledExec thread and stop when their volatile flag is cleared. Auto-IR mode
 * runs its own polling thread, which reads the light sensor and calls openIRCUT or closeIRCUT, so
 * isIrCutOpen is shared by manual toggling, auto mode and the gray-photo feature.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.FlashUtils;
import com.mivibex.entity.RTKParam;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.service.BVToolServiceConnection;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mcs8.mdm.PolicyManager;

public class DSJZJXS5A1Phl extends IPhl implements ICameraFeature, IOtherFeature {
    private final String TAG = "DSJZJXS5A1Phl";
    private MCUApplication mcu;

    public static final String PTT_DOWN = "android.intent.action.DOWN_PTT_KEY";
    public static final String PTT_UP = "android.intent.action.UP_PTT_KEY";
    private final String VIDEO_PRESS = "android.intent.action.PRESS_VIDEO_KEY";
    private final String VIDEO_LONG_PRESS = "android.intent.action.LONG_PRESS_VIDEO_KEY";
    private final String AUDIO_PRESS = "android.intent.action.PRESS_RECORD_KEY";
    private final String AUDIO_LONG_PRESS = "android.intent.action.LONG_PRESS_RECORD_KEY";
    private final String PIC_PRESS = "android.intent.action.PRESS_PIC_KEY";
    private final String PIC_LONG_PRESS = "android.intent.action.LONG_PRESS_PIC_KEY";
    private final String SOS_PRESS = "android.intent.action.PRESS_SOS_KEY";
    private final String SOS_LONG_PRESS = "android.intent.action.LONG_PRESS_SOS_KEY";
    private final String FN_PRESS = "android.intent.action.PRESS_FN_KEY";
    private final String FN_LONG_PRESS = "android.intent.action.LONG_PRESS_FN_KEY";
    /**
     * One worker thread: a flash loop submitted here keeps it busy until its flag turns false, so
     * green-light tasks and a second flash loop queue behind it and run only afterward.
     */
    private final ExecutorService ledExec = Executors.newSingleThreadExecutor();
    //led灯状态
    private volatile boolean isOpenRedFlashLed = false;
    /**
     * Both flash flags are volatile because the loops on ledExec poll them while openLED, closeLED
     * and exitAppCloseLed write them from the caller's thread.
     */
    private volatile boolean isOpenYellowFlashLed = false;
    /**
     * Laser and strobe states are flipped on each request and the new value is pushed to
     * PolicyManager, so these lights toggle rather than follow an explicit on or off.
     */
    private boolean isLaserOpen = false, isStrobeLightOpen = false;
    /**
     * True while night vision is on; set by openIRCUT and closeIRCUT, and read by the auto-IR
     * loop, the manual toggle and the photo-gray query.
     */
    private volatile boolean isIrCutOpen = false;

    @Override
    public boolean isMatchDevice() {
        // An exact, case-sensitive match on the model string selects this adapter.
        return Build.MODEL.equals("DSJ-ZJXS5A1");
    }

    @Override
    public void init(Context context) {
        // Kept for camera-index, share-data and FlashUtils lookups in later calls, so init must
        // run before any of them.
        mcu = (MCUApplication) context.getApplicationContext();
        //配置按键
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        mBcstEvents = new ArrayList<>();

        // Each entry binds a system action to one broadcast action. Long presses of video,
        // picture, SOS and FN send sys.led.control with PhlLedParams whose first values 7, 4, 6
        // and 5 appear as case labels in openLED (IR toggle, laser, strobe, flash).
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_PRESS));        //录像
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(7, 4)), VIDEO_LONG_PRESS));    //切换红外
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_PRESS));    //录音
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), AUDIO_LONG_PRESS));    //不做处理
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));        //不做处理，底层处理
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));        //不做处理，底层处理
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), PIC_PRESS));    //拍照
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(4, 4)), PIC_LONG_PRESS));        //激光
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_PRESS));           //求救
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), SOS_PRESS));           //上传视频
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(6, 4)), SOS_LONG_PRESS));             //爆闪灯
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), FN_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(5, 4)), FN_LONG_PRESS));
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // AF support is reported for every camera index.
        if (key == KEY_HAS_AF_CAMERA) return (T) Boolean.TRUE;
        // Mirroring is forced only when the current camera index is 1; for other indices control
        // falls out of the else chain to the default answer below.
        if (key == KEY_CAMERA_PHOTO_NEED_MIRROR) {
            if (mcu.getCameraIndex() == 1) {
                return (T) Boolean.TRUE;
            }
        } else if (key == KEY_SUPPORT_IRCUT || key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_CAMERA_PHOTO_NEED_GRAY) {
            // Reads the live flag, so the answer changes as IR is switched on and off.
            return (T) Boolean.valueOf(isIrCutOpen);//仅在夜视模式下才需要去色
        } else if (key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        }

        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if (key == KEY_POWER_ON_EVENT_DELAY_TIME) return (T) Integer.valueOf(0);
        else if (key == KEY_USE_NMEA_LOCATION_LISTENER) return (T) Boolean.TRUE;
        else if (key == KEY_USE_SYSTEM_CONNECT_NTRIP) return (T) Boolean.TRUE;
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... params) {
        if (action == IOtherFeature.Action.CUSTOM_SET_RTK_PARAM) {
            // params[0] must be an RTKParam or this cast throws.
            RTKParam p = (RTKParam) params[0];
            // The service's return code is only logged. True is returned either way, so the
            // default handling never runs for this action.
            int r = BVToolServiceConnection.getInstance().setRTKParam(1, p.ip, p.port, p.mountPoint, p.username, p.password);
            Log.i(TAG, "setRTKParam = " + r);
            return true;
        }
        return IOtherFeature.super.interceptOtherAction(action, params);
    }

    @Override
    public int getCamera1Index(int bvCameraIndex) {
        // BV camera index 4 is opened as Camera1 id 2; all other indices use the default mapping.
        if (bvCameraIndex == 4) return 2;
        return ICameraFeature.super.getCamera1Index(bvCameraIndex);
    }

    @Override
    public boolean needCamera2Rotate90() {
        // Camera2 frames on this model are not rotated by 90.
        return false;
    }

    @Override
    public boolean needCamera1Mirror(int cameraIndex) {
        // Camera1 index 1 is mirrored, in line with the photo mirror rule in
        // getCameraGlobalFeature.
        if (cameraIndex == 1) return true;
        return ICameraFeature.super.needCamera1Mirror(cameraIndex);
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // With Camera2, photos from cameras 0, 1 and 4 are rotated 270 degrees.
        if (useCamera2 && (cameraIndex == 0 || cameraIndex == 4 || cameraIndex == 1))
            return 270;
        // Camera1, or any other index, keeps the default photo rotation.
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        // Indices 1 and 4 render unrotated; others use the default.
        if (cameraIndex == 1 || cameraIndex == 4) return 0;
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public String getUniqueCode() {
        // The device IMEI from PolicyManager serves as the unique code.
        return PolicyManager.getDeviceImei();
    }

    @Override
    public void openLED(int ledType, int colorId) {
        switch (ledType) {
            case 1:    //红灯闪烁
                // The flag check stops a repeated request from queueing another blink loop while
                // one is running.
                if (!isOpenRedFlashLed) {
                    isOpenRedFlashLed = true;
                    controlRedFlashLed();
                }
                break;
            case 3:    //绿灯
                // Green is set on the LED thread, so it waits for any flash loop running there.
                ledExec.execute(() -> PolicyManager.greenLightEnable(true));
                break;
            case 2:    //黄灯闪烁
                if (!isOpenYellowFlashLed) {
                    isOpenYellowFlashLed = true;
                    controlYellowFlashLed();
                }
                break;
            case 4:    //激光
                isLaserOpen = !isLaserOpen;
                PolicyManager.laserLightEnabled(isLaserOpen);
                break;
            case 5:
                // Flash handling is delegated to FlashUtils; colorId is not read in any case.
                FlashUtils.getInstance(mcu).setFlashModel();
                break;
            case 6:    //爆闪灯
                isStrobeLightOpen=!isStrobeLightOpen;
                PolicyManager.strobeLightEnable(isStrobeLightOpen);
                break;
            case 7:    //手动切换红外
                // The early return means a manual press cannot override the sensor loop while auto
                // IR is on.
                if (isAutoIrOpen) return;    //The auto mode has been turned on.
                if (isIrCutOpen) {
                    closeIRCUT();
                    // Night-vision index 2 is stored after switching off and 1 after switching on,
                    // before the update event is posted.
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                } else {
                    openIRCUT();
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                }
                EventBusCustom.post(3208);    //通知夜视状态更新
                break;
        }
    }

    @Override
    public void closeLED(int ledType) {
        // Closing red or yellow only clears the flag. The running loop ends after its current
        // on/off cycle, up to 600 ms later, and leaves the light off because each cycle ends with
        // it disabled. Types 4 to 7 have no close case; they are toggled through openLED.
        switch (ledType) {
            case 1:
                isOpenRedFlashLed = false;
                break;
            case 3:
                ledExec.execute(() -> PolicyManager.greenLightEnable(false));
                break;
            case 2:
                isOpenYellowFlashLed=false;
                break;
        }
    }

    @Override
    public void exitAppCloseLed() {
        // Clearing these flags ends both flash loops and the auto-IR thread at their next check.
        // Green, laser, strobe and the current IR state are left as they are.
        isOpenRedFlashLed = false;
        isOpenYellowFlashLed = false;
        isAutoIrOpen = false;
    }

    @Override
    public void openIRCUT() {
        // The flag is set before the hardware calls, so the auto loop and the gray-photo query see
        // night vision as on from the first step.
        isIrCutOpen = true;
        PolicyManager.irCutEnable(true);    //1:进入夜视（IR CUT打开时，为 true） 0:关闭夜视（IR CUT关闭时，为 false）
        PolicyManager.irLedEnable(true);    //1:进入夜视（IR LED 打开） 0:关闭夜视（IR LED 关闭）
        // Monochrome mode is applied through whichever camera API the shared setting selects.
        // PhlMgr's color-effect flag is raised for other readers such as DefaultPhl's zoom label.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().setModeMono(true);
        } else {
            CameraHolder.getCameraHolder(mcu).setModeMono(true);
        }
        PhlMgr.getInst().setOpenColorEffect(true);
    }

    @Override
    public void closeIRCUT() {
        // Follows openIRCUT step by step, turning IR cut, IR LED, mono mode and the color-effect
        // flag off.
        isIrCutOpen = false;
        PolicyManager.irCutEnable(false);
        PolicyManager.irLedEnable(false);
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().setModeMono(false);
        } else {
            CameraHolder.getCameraHolder(mcu).setModeMono(false);
        }
        PhlMgr.getInst().setOpenColorEffect(false);
    }

    /**
     * Read by the manual IR toggle, which it blocks, and by the auto-IR loop as its run condition.
     */
    private volatile boolean isAutoIrOpen = false;//auto ir is open
    /**
     * Identifies the current auto-IR thread; an older thread leaves its loop once this changes.
     */
    private volatile int autoIrGeneration = 0;
    @Override
    public void openAutoIR() {
        // The guard starts one thread per off-to-on change. Reopening after closeAutoIR starts a
        // new thread with a fresh generation.
        if (!isAutoIrOpen) {
            isAutoIrOpen = true;
            controlAutoIr();//check the environment
        }
    }

    @Override
    public void closeAutoIR() {
        // Only the flag is cleared. The thread exits on its next check, and whatever IR state it
        // last set stays in place.
        isAutoIrOpen = false;
    }

    private void controlRedFlashLed() {
        ledExec.execute(()->{
            // Blinks at 300 ms on and 300 ms off, about 1.7 cycles per second, until the flag
            // clears.
            while (isOpenRedFlashLed) {
                PolicyManager.redLightEnable(true);
                SystemClock.sleep(300);
                PolicyManager.redLightEnable(false);
                SystemClock.sleep(300);
            }
        });
    }

    private void controlYellowFlashLed() {
        ledExec.execute(()->{
            while (isOpenYellowFlashLed) {
                // Yellow is made by switching red and green together, with the same 300 ms timing
                // as red.
                PolicyManager.redLightEnable(true);
                PolicyManager.greenLightEnable(true);
                SystemClock.sleep(300);
                PolicyManager.redLightEnable(false);
                PolicyManager.greenLightEnable(false);
                SystemClock.sleep(300);
            }
        });
    }

    //自动开关红外功能
    private void controlAutoIr() {
        // The thread runs only while isAutoIrOpen is true and it is the newest auto-IR thread.
        final int generation = ++autoIrGeneration;
        // Example: a thread that captured generation 3 stops once a later call raises
        // autoIrGeneration to 4, even if isAutoIrOpen stayed true.
        new Thread(()->{
            while (isAutoIrOpen && generation == autoIrGeneration) {
                // With no camera open on the active API, the sensor is not read and the loop
                // checks again every 5 seconds.
                if ((mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() <= 0) || (!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mcu).getCount() <= 0)) {
                    SystemClock.sleep(5000);
                    continue;
                }
                int value = PolicyManager.getPhotosensitive();
                Log.d(TAG, "photosensitive:" + value);
                // The gap between 45 and 70 leaves the state unchanged. A reading of 50 keeps
                // night vision on if it was on and off if it was off, so values near one threshold
                // do not make IR flicker. Readings are taken every 500 ms.
                if (value <= 45 && !isIrCutOpen) {//打开IR
                    openIRCUT();
                } else if (value >= 70 && isIrCutOpen) {//关闭IR
                    closeIRCUT();
                }
                SystemClock.sleep(500);
            }
        }).start();
    }
}
