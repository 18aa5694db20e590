/*
 * Adapts the peripheral layer to the models "C6Pro" and "Y806". It registers ten hardware key
 * broadcasts and overrides camera and other feature values. It drives lights, flash and infrared
 * by sending broadcasts through the application. The static isIrCutOpen flag is the shared state:
 * openIRCUT and closeIRCUT set it, reopen the camera on whichever Camera1 or Camera2 path the app
 * uses, and toggle mono mode, while getCamera2Index and the feature getters read it to choose
 * camera "1" and gray photos. init must run first, since every light and IR method sends through
 * the application stored there.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class C6ProPhl extends IPhl implements ICameraFeature, IOtherFeature {

    private MCUApplication mcu;

    private final String TAG = "C6ProPhl";

    /**
     * Static and public, so every instance and outside callers see one IR state.
     */
    public static boolean isIrCutOpen = false;

    /**
     * Each of keys F1 to F5 has a DOWN and an UP action; init registers all ten under
     * "sys.customized".
     */
    public static final String SOS_DOWN = "com.android.KEYCODE_F1.ACTION_DOWN";
    public static final String SOS_UP = "com.android.KEYCODE_F1.ACTION_UP";

    public static final String AUDIO_DOWN = "com.android.KEYCODE_F4.ACTION_DOWN";
    public static final String AUDIO_UP = "com.android.KEYCODE_F4.ACTION_UP";

    public static final String VIDEO_DOWN = "com.android.KEYCODE_F5.ACTION_DOWN";
    public static final String VIDEO_UP = "com.android.KEYCODE_F5.ACTION_UP";

    public static final String PHOTO_DOWN = "com.android.KEYCODE_F3.ACTION_DOWN";
    public static final String PHOTO_UP = "com.android.KEYCODE_F3.ACTION_UP";

    public static final String PTT_DOWN = "com.android.KEYCODE_F2.ACTION_DOWN";
    public static final String PTT_UP = "com.android.KEYCODE_F2.ACTION_UP";

    /**
     * These values go into the "lightColor" extra of the broadcast built by setLight.
     */
    private final int LIGHT_RED = 1;
    private final int LIGHT_GREEN = 2;
    private final int LIGHT_BLUE = 3;
    private final int LIGHT_RED_BREATH = 4;
    private final int LIGHT_GREEN_BREATH = 5;
    private final int LIGHT_BLUE_BREATH = 6;

    private static final int LIGHT_STATE_CLOSE = 0;
    private static final int LIGHT_STATE_OPEN = 1;

    /**
     * Flipped on each brand 6 press in openLED, so the first press sends the open action and the
     * second the close action.
     */
    private boolean isRedBlueLightOpen = false;


    @Override
    public void init(Context context) {
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.displayScale = "4/3";
        this.floatingFunction = false;
        this.startActivity = 1;
        this.onlyStorageSD = true;
        // Starts at 2, the same value that KEY_NIGHT_VISION_OFF_INDEX reports and openLED records
        // when IR is closed.
        this.nightVisionIndex = 2;
        this.pttHdxEnable = true;
        this.useCamera2 = true;
        this.recordWidth = 1920;
        this.recordHeight = 1080;
        this.videoWidth = 1280;
        this.videoHeight = 720;

        // Rebuilt on every init, so repeated calls do not register the keys twice.
        mBcstEvents = new ArrayList<>();
        //实体自定义PTT按键，本地手机按钮自定义
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), AUDIO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), AUDIO_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PHOTO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PHOTO_UP));
    }

    @Override
    public boolean isMatchDevice() {
        return isC6Pro();
    }

    public static boolean isC6Pro() {
        // Exact, case-sensitive comparison against the two accepted model strings.
        return android.os.Build.MODEL.equals("C6Pro") || android.os.Build.MODEL.equals("Y806");
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // Only camera 0 with Camera2 in use gets 270. All other cases keep the default
        // rotation.
        if (cameraIndex == 0 && useCamera2) {
            return 270;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public String getCamera2Index(String[] fromCameraList, int cameraIndex) {
        // While IR is on, camera id "1" is opened whatever the camera index. Otherwise index 0
        // maps to "0".
        if (isIrCutOpen) {
            return "1";
        } else {
            if (cameraIndex == 0) {
                return "0";
            }
        }
        return ICameraFeature.super.getCamera2Index(fromCameraList, cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Keys are matched by reference. KEY_CAMERA_PHOTO_NEED_GRAY is true only while IR is open;
        // otherwise it defers to the default with defaultValue.
        if (key == ICameraFeature.KEY_CAM2_OPEN_RESET_IR) {
            return (T) Boolean.FALSE;
        }
        if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
            if (isIrCutOpen) {
                return (T) Boolean.TRUE;
            } else {
                return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
            }
        }
        if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        }
        if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        }
        if (key == ICameraFeature.KEY_HAS_FRONT_CAMERA) {
            return (T) Boolean.FALSE;
        }
        if (key == ICameraFeature.KEY_CAM2_ALLOW_SUPPORT_2K) {
            return (T) Boolean.FALSE;
        }
        if (key == ICameraFeature.KEY_IR_TYPE_CAMERA) {
            return (T) Boolean.TRUE;
        }
        if (key == ICameraFeature.KEY_CURRENT_IR_CAMERA_STATUS) {
            // Read live from the static flag, so the value follows each openIRCUT or closeIRCUT.
            return (T) Boolean.valueOf(isIrCutOpen);
        }
        if (key == KEY_NIGHT_VISION_OFF_INDEX) {
            return (T) Integer.valueOf(2);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... args) {
        // The flash press is handled here: it flips the shared FlashUtils.status and broadcasts
        // the result, so false becomes true and the broadcast carries on=1. It returns true for
        // this action, and every other action goes to the default.
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            FlashUtils.status = !FlashUtils.status;
            setFlashLight(FlashUtils.status);
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, args);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if (key == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME) {
            return (T) Integer.valueOf(1000);
        }
        if (key == IOtherFeature.KEY_SUPPORT_APPLY_OVERLAY_PERMISSION) {
            return (T) Boolean.valueOf(false);
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public void openLED(int brand, int state) {
        // The state argument is ignored. Brands 1 to 3 always send lightStatus 1 with no off path
        // here, and brand 4 or any unknown brand does nothing.
        switch (brand) {
            case 1:
                setLight(LIGHT_RED_BREATH, 1);
                break;
            case 2:
                setLight(LIGHT_BLUE_BREATH, 1);
                break;
            case 3:
                setLight(LIGHT_GREEN, 1);
                break;
            case 5:
                FlashUtils.getInstance(mcu).setFlashModel();
                break;
            case 7:
                //在夜视状态下点击该键可关闭夜视
                if (isIrCutOpen) {
                    this.closeIRCUT();
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                } else {
                    this.openIRCUT();
                    // openIRCUT can return without opening, when the camera index is not 0 or no
                    // camera is counted. The index is therefore taken from the flag after the
                    // call: 1 if IR opened, 2 if not.
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(isIrCutOpen ? 1 : 2);
                }
                EventBusCustom.post(3208);
                break;

            case 6:
                isRedBlueLightOpen = !isRedBlueLightOpen;
                setUltraFlashLight(isRedBlueLightOpen);
                break;

            default:
                break;
        }
    }


    @Override
    public void openIRCUT() {
        // Only camera index 0 can enter IR mode; for any other index the flag and camera stay
        // unchanged.
        if (mcu.getCameraIndex() != 0) {
            return;
        }
        // The path follows the app's Camera2 setting, and each path runs only while its holder
        // counts more than 0 cameras, so with no camera open nothing changes.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2() && (Camera2Proxy.getInstance().getCount() > 0)) {
            if (!isIrCutOpen) {
                // The flag is set before refreshCamera, so getCamera2Index already returns "1" if
                // it is consulted during the refresh. The preview render is then restarted, mono
                // mode is set, and the infrared broadcast goes out last.
                isIrCutOpen = true;
                Camera2Proxy.getInstance().refreshCamera();
                if (mcu.getVideoPreviewActivity() != null) {
                    mcu.getVideoPreviewActivity().getCameraUtil().closeRender();
                    mcu.getVideoPreviewActivity().getCameraUtil().openRender();
                }
                Camera2Proxy.getInstance().setModeMono(true);
                setIrCutOpen(true);
            }
        } else if (!mcu.getMcuShareDate().isbWhetherUserCamera2() && (CameraHolder.getCameraHolder(mcu).getCount() > 0)) {
            if (!isIrCutOpen) {
                isIrCutOpen = true;
                // The Camera1 path refreshes with 1 here and with 0 in closeIRCUT.
                CameraHolder.getCameraHolder(mcu).refreshCamera(1);
                if (mcu.getVideoPreviewActivity() != null) {
                    mcu.getVideoPreviewActivity().getCameraUtil().closeRender();
                    mcu.getVideoPreviewActivity().getCameraUtil().openRender();
                }
                CameraHolder.getCameraHolder(mcu).setModeMono(true);
                setIrCutOpen(true);
            }
        }
    }

    @Override
    public void closeIRCUT() {
        // Unlike openIRCUT, there is no camera-index or count check and no render restart; it acts
        // only while the flag is set.
        if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            if (isIrCutOpen) {
                isIrCutOpen = false;
                CameraHolder.getCameraHolder(mcu).refreshCamera(0);
                CameraHolder.getCameraHolder(mcu).setModeMono(false);
                setIrCutOpen(false);
            }
        } else {
            if (isIrCutOpen) {
                isIrCutOpen = false;
                Camera2Proxy.getInstance().refreshCamera();
                Camera2Proxy.getInstance().setModeMono(false);
                setIrCutOpen(false);
            }
        }
    }

    @Override
    public void closeLED(int brand) {

    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void closeAutoIR() {

    }

    @Override
    public void exitAppCloseLed() {
        // Sends off broadcasts for the flash and the ultra flash light without changing
        // FlashUtils.status or isRedBlueLightOpen.
        setFlashLight(false);
        setUltraFlashLight(false);
    }

    private void setLight(int colorSelect, int controlStatus) {
        Intent intent = new Intent();
        // The colour code and the status go out as int extras on a single broadcast.
        intent.setAction("yaoyou.cmccpoc.light.changed");
        intent.putExtra("lightColor", colorSelect);
        intent.putExtra("lightStatus", controlStatus);
        mcu.sendBroadcast(intent);
    }

    public void setFlashLight(boolean isOpen) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.flash_light");
        intent.putExtra("on", isOpen ? 1 : 0);
        mcu.sendBroadcast(intent);
        // After the broadcast, message 3141 carries the same on flag to in-app EventBus
        // subscribers.
        EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{isOpen}));
    }

    private void setUltraFlashLight(boolean isOpen) {
        Intent intent = new Intent();
        // The action alone selects open or close; no extras are sent.
        intent.setAction(isOpen ? "com.android.ultraflash.open" : "com.android.ultraflash.close");
        mcu.sendBroadcast(intent);
    }

    private void setIrCutOpen(boolean isOpen) {
        Intent intent = new Intent();
        intent.setAction(isOpen ? "com.android.infrared.open" : "com.android.infrared.close");
        mcu.sendBroadcast(intent);
    }


}
