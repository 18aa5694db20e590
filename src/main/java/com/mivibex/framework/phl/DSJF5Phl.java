/*
 * Adapts the shared peripheral layer to devices whose model is "DSJ-F5". init binds hardware key
 * broadcasts to system actions, the camera hooks choose rotation, mirroring and, while IR is on,
 * camera id "2", and openLED/closeLED drive the lights through PolicyManager. IR state lives in
 * the static bOpenIRCut, which openIRCUT and closeIRCUT flip under the object lock and which the
 * camera lookups read back. Blinking lights and auto IR each run on a background thread that loops
 * while its volatile flag is true and it is still the thread stored in its field. init must run
 * before the IR methods or the photo-mirror lookup, since they use the mcu and context it stores.
 */
package com.mivibex.framework.phl;

import android.content.Context;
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
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

import mcs8.mdm.PolicyManager;

import org.greenrobot.eventbus.EventBus;

/**
 * DSJ-F5 机型外设配置
 */
public class DSJF5Phl extends IPhl implements ICameraFeature, IOtherFeature {
    /**
     * Broadcast actions sent for hardware key presses; init pairs each with a SystemAction, and
     * the video, pic, SOS and Fn long presses map to sys.led.control with the LED numbers 5, 4, 6
     * and 7 that openLED handles.
     */
    public static final String FN_PRESS = "android.intent.action.PRESS_FN_KEY";
    private final String TAG = getClass().getSimpleName();
    private final String VIDEO_LONG_PRESS = "android.intent.action.LONG_PRESS_VIDEO_KEY";
    private final String VIDEO_PRESS = "android.intent.action.PRESS_VIDEO_KEY";
    private final String AUDIO_LONG_PRESS = "android.intent.action.LONG_PRESS_RECORD_KEY";
    private final String AUDIO_PRESS = "android.intent.action.PRESS_RECORD_KEY";
    private final String PIC_LONG_PRESS = "android.intent.action.LONG_PRESS_PIC_KEY";
    private final String PIC_PRESS = "android.intent.action.PRESS_PIC_KEY";
    private final String SOS_LONG_PRESS = "android.intent.action.LONG_PRESS_SOS_KEY";
    private final String SOS_PRESS = "android.intent.action.PRESS_SOS_KEY";
    private final String MARK_LONG_PRESS = "android.intent.action.LONG_PRESS_MARK_KEY";
    private final String MARK_PRESS = "android.intent.action.PRESS_MARK_KEY";
    private final String FN_LONG_PRESS = "android.intent.action.LONG_PRESS_FN_KEY";
    /**
     * 按PTT发送的广播
     */
    public static final String PTT_DOWN = "android.intent.action.DOWN_PTT_KEY";
    public static final String PTT_UP = "android.intent.action.UP_PTT_KEY";
    /**
     * Static, so it is shared by every instance; true from a successful openIRCUT until the next
     * closeIRCUT.
     */
    public static volatile boolean bOpenIRCut = false;
    private MCUApplication mcu;
    private Context context;
    /**
     * Loop condition for the red blink thread; openLED sets it, and closeLED(1) or exitAppCloseLed
     * clears it.
     */
    private volatile boolean bRedFlashOpen = false;
    /**
     * Holds the newest red blink thread; a thread that is no longer the stored one leaves its
     * loop, so only the newest keeps blinking.
     */
    private volatile Thread redFlashThread;
    private volatile boolean bYellowFlashOpen = false;
    private volatile Thread yellowFlashThread;
    /**
     * Software copies of the laser and strobe state, flipped on each long press and passed to
     * PolicyManager.
     */
    private boolean bLaserOpen = false;
    private boolean bReddishBlueOpen = false;
    /**
     * Besides stopping the polling thread, this flag makes openLED key 7 ignore manual IR toggles.
     */
    private volatile boolean bAutoIROpen = false;
    private volatile Thread autoIRThread;

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive match on the model string.
        return Build.MODEL.equals("DSJ-F5");
    }

    @Override
    public void init(Context mContext) {
        context = mContext;
        // The cast throws ClassCastException if the application is not an MCUApplication.
        mcu = (MCUApplication) context.getApplicationContext();
        this.pttHdxEnable = true;
        this.displayScale = "4/3";
        this.floatingFunction = false;
        startActivity = 1;
        // The list is rebuilt on every init, so calling init again does not duplicate entries.
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(5, 4)), VIDEO_LONG_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), PIC_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(4, 4)), PIC_LONG_PRESS));
        // This entry and the next both use SOS_PRESS, so one short SOS press maps to two actions,
        // sys.sos and sys.upload.video.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), SOS_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(6, 4)), SOS_LONG_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), FN_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(7, 4)), FN_LONG_PRESS));
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        // Camera 1 renders unrotated; every other index falls back to the interface default.
        if (cameraIndex == 1) {
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // 270 applies only with Camera2 in use, to camera 0 or 1; every other case uses the
        // interface default.
        if (useCamera2 && (cameraIndex == 0 || cameraIndex == 1)) {

            return 270;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    /**
     * 摄像头 1 需要镜像
     */
    @Override
    public boolean needCamera1Mirror(int cameraIndex) {
        if (cameraIndex == 1) {
            return true;
        }
        return ICameraFeature.super.needCamera1Mirror(cameraIndex);
    }

    /**
     * IR 开启时使用 ID 为 2 的摄像头
     */
    @Override
    public String getCamera2Index(String[] cameraIds, int cameraIndex) {
        if (bOpenIRCut) {
            return "2";
        }
        return ICameraFeature.super.getCamera2Index(cameraIds, cameraIndex);
    }

    /**
     * Most keys here return fixed values. The mirror and gray keys answer true only when their
     * condition holds; otherwise they fall through to the interface default with defaultValue, not
     * to false. For example, with camera index 0, KEY_CAMERA_PHOTO_NEED_MIRROR reaches the
     * default.
     */
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        if (key == KEY_CAM2_OPEN_RESET_IR) {
            return (T) (Boolean)false; //重置成关闭ir
        } else if (key == KEY_CAMERA_PHOTO_NEED_MIRROR) {
            if (mcu.getCameraIndex() == 1) {
                return (T) Boolean.TRUE;
            }
        } else if (key == KEY_CAMERA_PHOTO_NEED_GRAY) {
            // Reads the hardware IR-cut status from PolicyManager rather than the bOpenIRCut flag.
            if (PolicyManager.getIrCutStatus()) {
                return (T) (Boolean) true;
            }
        } else if (key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        }  else if (key == KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        }   else if (key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        }   else if (key == KEY_IR_TYPE_CAMERA) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_CURRENT_IR_CAMERA_STATUS) {
            return (T) Boolean.valueOf(bOpenIRCut);
        } else if (key == KEY_NIGHT_VISION_OFF_INDEX) {
            // Matches the night-vision index 2 that closeIRCUT writes.
            return (T) Integer.valueOf(2);
        }

        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... objs) {
        // Flips the global FlashUtils.status first; openLED(5, 4) then applies and posts it.
        // Returning true skips the interface default.
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            FlashUtils.status = !FlashUtils.status;
            openLED(5, 4);
            return true;
        }

        return ICameraFeature.super.interceptCameraAction(action, objs);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        // The power-on event delay for this model is 1000.
        if (key == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME) {
            return (T) (Integer)1000;
        }

        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public void openLED(int key, int keyEvent) {

        // Each case acts only for one keyEvent value, and other values do nothing. Keys 1 and 2
        // start a blink thread only when it is not already blinking, so repeated calls do not
        // stack threads. Key 3 turns the green light on steady, and only for keyEvent 1.
        switch (key) {
            case 1:
                if (keyEvent == 2 && !bRedFlashOpen) {
                    bRedFlashOpen = !bRedFlashOpen;
                    controlRedFlashLed();
                }
                break;
            case 2:
                if (keyEvent == 2 && !bYellowFlashOpen) {
                    bYellowFlashOpen = !bYellowFlashOpen;
                    controlYellowFlashLed();
                }
                break;
            case 3:
                if (keyEvent == 1) {
                    PolicyManager.greenLightEnable(true);
                }
                break;
            case 4: //激光
                // Toggle, then push the new state: the first long press turns the laser on, the
                // second turns it off.
                if (keyEvent == 4) {
                    bLaserOpen = !bLaserOpen;
                    PolicyManager.laserLightEnabled(bLaserOpen);
                }
                break;
            case 5://a.长按录像键
                if (keyEvent == 4) {
                    // Applies FlashUtils.status as it stands without changing it.
                    // interceptCameraAction flips the value before calling here.
                    PolicyManager.openFlash(FlashUtils.status);
                    EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{FlashUtils.status}));
                }
                break;
            case 6: //c.长按报警键
                if (keyEvent == 4) {
                    bReddishBlueOpen = !bReddishBlueOpen;
                    PolicyManager.strobeLightEnable(bReddishBlueOpen);
                }
                break;
            case 7:
                if (keyEvent == 4) {
                    // While auto IR is polling, a manual toggle returns early and posts no event.
                    if (bAutoIROpen) {
                        return;
                    }
                    // Chooses the direction from the hardware IR-cut status, not from bOpenIRCut.
                    if (PolicyManager.getIrCutStatus()) {
                        closeIRCUT();
                    } else {
                        openIRCUT();
                    }
                    EventBusCustom.post(3208);
                }
                break;
        }
    }


    @Override
    public void closeLED(int key) {
        // Keys 1 and 2 only clear flags. Their threads stop at the next loop check, and because
        // each pass ends with the lights off, they stop dark. Other keys, such as laser, strobe
        // and flash, are ignored here.
        switch (key) {
            case 1:
                bRedFlashOpen = false;
                break;
            case 2:
                bYellowFlashOpen = false;
                break;
            case 3:
                PolicyManager.greenLightEnable(false);
                break;
        }
    }

    @Override
    public synchronized void openIRCUT() {
        // The filter-reset flag posted with event 3209 is false when IR opens and true when it
        // closes.
        Boolean needResetFilter = false;
        // Both branches run the same steps, through Camera2Proxy or CameraHolder depending on the
        // shared camera2 setting. Nothing happens when no camera is counted or when IR is already
        // on.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            if (Camera2Proxy.getInstance().getCount() > 0) {
                if (!bOpenIRCut) {
                    // Set before refreshCamera, so any camera id lookup during the refresh already
                    // sees IR on and gets "2" from getCamera2Index.
                    bOpenIRCut = true;
                    Camera2Proxy.getInstance().refreshCamera();
                    // The render is restarted only when a preview activity exists.
                    if (mcu.getVideoPreviewActivity() != null) {
                        mcu.getVideoPreviewActivity().getCameraUtil().closeRender();
                        mcu.getVideoPreviewActivity().getCameraUtil().openRender();
                    }
                    Camera2Proxy.getInstance().setModeMono(true);
                    EventBusCustom.post(3209, needResetFilter);

                    // Night-vision index 1 marks IR on; closeIRCUT writes 2 for off.
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                    PolicyManager.irLedEnable(true);
                    PolicyManager.irCutEnable(true);
                }
            }
        } else {
            if (CameraHolder.getCameraHolder(context).getCount() > 0) {
                if (!bOpenIRCut) {
                    bOpenIRCut = true;

                    // The legacy holder is refreshed with 2 when IR opens and 0 when it closes.
                    CameraHolder.getCameraHolder(context).refreshCamera(2);
                    if (mcu.getVideoPreviewActivity() != null) {
                        mcu.getVideoPreviewActivity().getCameraUtil().closeRender();
                        mcu.getVideoPreviewActivity().getCameraUtil().openRender();
                    }
                    CameraHolder.getCameraHolder(context).setModeMono(true);
                    EventBusCustom.post(3209, needResetFilter);

                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                    //红外灯开启
                    PolicyManager.irLedEnable(true);
                    PolicyManager.irCutEnable(true);
                }
            }
        }
    }

    @Override
    public synchronized void closeIRCUT() {
        Boolean needResetFilter = true;
        // Unlike openIRCUT, this method does not check the camera count and does not restart the
        // render.
        if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {

            if (bOpenIRCut) {
                bOpenIRCut = false; //切掉IR关闭

                CameraHolder.getCameraHolder(context).refreshCamera(0);
                CameraHolder.getCameraHolder(context).setModeMono(false);
                EventBusCustom.post(3209, needResetFilter);

                mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                //红外灯关闭
                PolicyManager.irLedEnable(false);
                PolicyManager.irCutEnable(false);
            }
        } else {
            if (bOpenIRCut) {
                bOpenIRCut = false; //切掉IR关闭
                Camera2Proxy.getInstance().refreshCamera();
                Camera2Proxy.getInstance().setModeMono(false);
                EventBusCustom.post(3209, needResetFilter);

                mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                //红外灯关闭
                PolicyManager.irLedEnable(false);
                PolicyManager.irCutEnable(false);
            }
        }
    }

    @Override
    public void openAutoIR() {
        // The guard keeps a second polling thread from starting while auto IR is on. A thread from
        // an earlier session stops after its current sleep.
        if (!bAutoIROpen) {
            bAutoIROpen = true;
            controlAutoIR();
        }
    }

    @Override
    public void closeAutoIR() {
        // Only stops the polling thread after its current sleep; the IR mode stays as it is.
        bAutoIROpen = false;
    }

    @Override
    public void exitAppCloseLed() {
        // Clears the three loop flags so their threads end after the current sleep, and switches
        // the laser, flash and strobe off. The IR-cut and the green light are left as they are.
        bRedFlashOpen = false;
        bYellowFlashOpen = false;
        bAutoIROpen = false;
        PolicyManager.laserLightEnabled(false);
        PolicyManager.openFlash(false);
        PolicyManager.strobeLightEnable(false);
    }

    private void controlYellowFlashLed() {
        yellowFlashThread = new Thread(() -> {
            // The identity check lets a replaced thread exit even while the flag is still true.
            while (bYellowFlashOpen && Thread.currentThread() == yellowFlashThread) {
                try {
                    // Yellow is shown by driving green and red together, 300 ms on and 300 ms off,
                    // a 600 ms period.
                    PolicyManager.greenLightEnable(true);
                    PolicyManager.redLightEnable(true);
                    Thread.sleep(300);
                    PolicyManager.greenLightEnable(false);
                    PolicyManager.redLightEnable(false);
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        yellowFlashThread.start();

    }

    private void controlRedFlashLed() {
        redFlashThread = new Thread(() -> {
            // Same loop as the yellow thread, but with the red light alone.
            while (bRedFlashOpen && Thread.currentThread() == redFlashThread) {
                try {
                    PolicyManager.redLightEnable(true);
                    Thread.sleep(300);
                    PolicyManager.redLightEnable(false);
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        redFlashThread.start();
    }

    private void controlAutoIR() {
        autoIRThread = new Thread(() -> {
            while (bAutoIROpen && Thread.currentThread() == autoIRThread) {
                // Below 100 opens IR and above 300 closes it, and each switch also checks the
                // current hardware status. Between 100 and 300 nothing changes, so a reading of
                // 200 keeps whichever mode is active. The sensor is polled every 300 ms, and the
                // synchronized IR methods keep a switch from overlapping with another.
                int currentLight = PolicyManager.getPhotosensitive();
                Log.i(TAG, "current photosensitive:" + currentLight);

                // 光敏传感器当前光强
                if (currentLight < 100 && !PolicyManager.getIrCutStatus()) {
                    openIRCUT();
                } else if (currentLight > 300 && PolicyManager.getIrCutStatus()) {
                    closeIRCUT();
                }

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        autoIRThread.start();
    }

}
