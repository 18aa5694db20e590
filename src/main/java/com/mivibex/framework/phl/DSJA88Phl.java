/*
 * Adapts the shared peripheral layer to one device family. A static model check decides whether
 * this class applies. init then fills the configuration fields inherited from IPhl, maps
 * hardware-key broadcast actions to system actions, and binds a remote IDeviceMgrService. That
 * service backs the LED, flash, IR-light, ambient-light, IMEI and install helpers, which do
 * nothing or return false or an empty string until onServiceConnected has stored the interface.
 * Blinking LEDs and automatic IR run on background threads whose loops stop when their volatile
 * flag is cleared or a newer thread bumps the matching generation counter.
 */
package com.mivibex.framework.phl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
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
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.service.MCUApplication;
import com.yuy.api.manager.IDeviceMgrService;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * mContext and mcu are null until init runs, so callers must call init before any LED, IR or
 * config method.
 */
public class DSJA88Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    private final String TAG = "DSJA88Phl";

    private Context mContext;
    private MCUApplication mcu;
    private IDeviceMgrService iDeviceMgrService = null;

    /**
     * Each short- or long-press action string below is paired with a SystemAction in init, and
     * that list is the only place they are used in this class.
     */
    private final String VIDEO_SHORT_PRESS = "android.intent.action.PRESS_VIDEO_KEY";
    private final String VIDEO_LONG_PRESS = "android.intent.action.LONG_PRESS_VIDEO_KEY";

    private final String AUDIO_SHORT_PRESS = "android.intent.action.PRESS_RECORD_KEY";
    private final String AUDIO_LONG_PRESS = "android.intent.action.LONG_PRESS_RECORD_KEY";

    private final String SNAPSHOT_SHORT_PRESS = "android.intent.action.PRESS_PIC_KEY";
    private final String SNAPSHOT_LONG_PRESS_DOWN = "android.intent.action.LONG_PRESS_PIC_KEY"; // 长按广播 down
    private final String SNAPSHOT_LONG_PRESS_UP = "android.intent.action.LONG_PRESS_PIC_KEY_CANCELED"; // 长按广播 up

    private final String SOS_SHORT_PRESS = "android.intent.action.PRESS_SOS_KEY";
    private final String SOS_LONG_PRESS = "android.intent.action.LONG_PRESS_SOS_KEY";

    private final String FN_SHORT_PRESS = "android.intent.action.PRESS_FN_KEY";  //FN 短按
    private final String FN_LONG_PRESS = "android.intent.action.LONG_PRESS_FN_KEY";


    /**
     * Both PTT broadcasts map to the same sys.customized action in init, so only the broadcast
     * action string tells key-down from key-up.
     */
    public static final String PTT_DOWN = "android.intent.action.DOWN_PTT_KEY";
    public static final String PTT_UP = "android.intent.action.UP_PTT_KEY";



    /**
     * The flags are volatile because caller threads write them while the blink and auto-IR loop
     * threads read them on every cycle.
     */
    private volatile boolean isRedBlueLedOpen = false;   // 警笛：蓝红闪烁
    private volatile boolean isRedFlashLedOpen = false;  //  红色闪烁灯（植入）
    private volatile boolean isYellowFlashLedOpen = false;  //  黄色闪烁灯（植入）
    private volatile boolean isAutoIROpen = false;   //  自动补光
    /**
     * Each control method pre-increments its counter and captures the value; an older loop thread
     * sees a mismatch and exits. For example, red-blue turned off and on again quickly moves
     * redBlueGen from 1 to 2, so the first thread stops instead of running alongside the second.
     */
    private volatile int redBlueGen, redFlashGen, yellowFlashGen, autoIrGen;


    /**
     * All service helpers test this field through isDeviceMgrServiceOk, so resetting it to null on
     * disconnect makes them fall back to their defaults.
     */
    private ServiceConnection deviceMgrConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            iDeviceMgrService = IDeviceMgrService.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            iDeviceMgrService = null;
        }
    };

    /**
     * Returns true only on an exact, case-sensitive match of Build.MODEL against one of two model
     * strings; isMatchDevice relies on this.
     */
    public static boolean isA88() {
        boolean bRet = false;

        if (Build.MODEL.equals("DSJ-A88") || Build.MODEL.equals("DSJ-JASA9A1")) {
            bRet = true;
        }

        return bRet;
    }

    @Override
    public boolean isMatchDevice() {
        return isA88();
    }

    @Override
    public void init(Context context) {
        mContext = context;
        // The cast requires the application object to be an MCUApplication, otherwise init throws
        // ClassCastException before anything else is set.
        mcu = (MCUApplication) context.getApplicationContext();

        // These inherited IPhl configuration values are fixed for this device and are read by code
        // outside this class.
        pttHdxEnable = true;

        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        nightVisionIndex = 2;
        useCamera2 = true;
        apmNsEnable = true;

        // Each PhlBcstEvent pairs a SystemAction with the broadcast action that triggers it. The
        // long-press LED params (7,4), (6,4) and (5,4) line up with openLED's index list (IR,
        // red-blue, white) and its model 4.
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_SHORT_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(7, 4)), VIDEO_LONG_PRESS));

        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_SHORT_PRESS));

        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), SNAPSHOT_SHORT_PRESS));

        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_SHORT_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(6, 4)), SOS_LONG_PRESS));

        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), FN_SHORT_PRESS)); //标注
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(5, 4)), FN_LONG_PRESS));

        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));

        // Binding is asynchronous, so right after init the service-backed helpers still return
        // their defaults until onServiceConnected fires.
        startApiService();
    }

    @Override
    public void forceConfig() {
        mcu.getMcuShareDate().setAgcEnable(true);
    }

    @Override
    public int getCamera1Rotation(int cameraId) {
        // Camera id 1 is turned 180 degrees for camera1; every other id keeps the interface
        // default.
        if (cameraId == 1) {
            return 180;
        } else {
            return ICameraFeature.super.getCamera1Rotation(cameraId);
        }
    }

    @Override
    public int getCamera2Rotation(int cameraId) {
        if (cameraId == 1) {
            return 180;
        } else {
            return ICameraFeature.super.getCamera2Rotation(cameraId);
        }
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraId) {
        // Ids 1 and 4 render with no rotation; other ids use the default.
        if (cameraId == 1 || cameraId == 4) {
            return 0;
        } else {
            return ICameraFeature.super.getDefaultCameraRenderRotation(cameraId);
        }
    }

    @Override
    public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
        // With the camera2 API, id 1 gets 90 and every other id gets 270. With camera1, only id 1
        // is overridden, to 180.
        if (useCamera2) {
            if (cameraId == 1) {
                return 90;
            } else {
                return 270;
            }
        } else {
            if (cameraId == 1) {
                return 180;
            } else {
                return ICameraFeature.super.getCameraPhotoRotation(cameraId, useCamera2);
            }
        }
    }

    @Override
    public boolean needCamera2Mirror(int cameraId) {
        // Id 1 is never mirrored under camera2; other ids defer to the default.
        if (cameraId == 1) {
            return false;
        } else {
            return ICameraFeature.super.needCamera2Mirror(cameraId);
        }
    }

    @Override
    public int getCamera1Index(int cameraIndex) {
        // Index 4 uses camera index 2. Other indexes use the interface default.
        if (cameraIndex == 4) {
            return 2;
        } else {
            return ICameraFeature.super.getCamera1Index(cameraIndex);
        }
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defValue) {
        // Keys are matched by identity against the interface constants. The casts are unchecked,
        // so each returned value must match the key's type parameter.
        if (key == ICameraFeature.KEY_CAM2_PICTURE_SIZES_FROM_VIDEO) {
            return (T) (Boolean) true;
        } else if (key == ICameraFeature.KEY_CAM2_HAS_SURFACE_COUNT_LIMIT) {
            return (T) (Boolean) true;
        } else if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
            // Gray photos are requested only while the IR light reports on. Otherwise this branch
            // falls through to the default, including when the service is unbound, because
            // isIrLightEnabled then returns false.
            if (isIrLightEnabled()) {
                return (T) (Boolean) true;
            }
        } else if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) (Integer) 0;
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) (Boolean) true;
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) (Boolean) true;
        } else if (key == ICameraFeature.KEY_HAS_AF_CAMERA) {
            return (T) (Boolean) true;
        }

        return ICameraFeature.super.getCameraGlobalFeature(key, defValue);
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... args) {
        switch (action) {
            // Toggles the static FlashUtils.status and pushes the new state. For example, false
            // becomes true and calls setFlashLightEnable(true); returning true marks the action as
            // handled.
            case FLASH_ACTION:
                FlashUtils.status = !FlashUtils.status;
                setFlashLightEnable(FlashUtils.status);
                return true;
            case GET_MAX_SIZE: {
                // args[0] and args[1] must be boxed Integers or the casts throw.
                int iWidth = (int) args[0];
                int iHeight = (int) args[1];

                // Only the exact size 14400 by 8100 gives true; any other size returns false here
                // without consulting the interface default.
                return iWidth == 14400 && iHeight == 8100;
            }
        }

        // Actions other than the two above go to the interface default.
        return ICameraFeature.super.interceptCameraAction(action, args);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defValue) {
        // Each margin key gets a new four-element Integer array on every call; keys not listed
        // fall through to the default.
        if (key == VideoPreviewActivity_mImageViewFlash_setViewMargin) {
            return (T) new Integer[]{10, -1, 65, -1};
        } else if (key == VideoPreviewActivity_cameraChangeBtn_setViewMargin) {
            return (T) new Integer[]{-1, 10, 65, -1};
        } else if (key == VideoPreviewActivity_previewConfInfoBar_setViewMargin) {
            return (T) new Integer[]{10, 10, 60, -1};
        } else if (key == KEY_SPECIAL_VIDEO_STABILIZATION) {
            return (T) Boolean.TRUE;
        }

        return IUIFeature.super.getUIGlobalFeature(key, defValue);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defValue) {
        // Two keys are overridden: the power-on event delay becomes 1000, and the special
        // airplane-mode flag is set, which pairs with the CUSTOM_SET_AIRPLANE_MODE branch in
        // interceptOtherAction.
        if (key == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME) {
            return (T) Integer.valueOf(1000);
        } else if(key==IOtherFeature.KEY_SPECIAL_AIRPLANE_MODE){
            return (T)Boolean.TRUE;
        }

        return IOtherFeature.super.getOtherGlobalFeature(key, defValue);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        if (action == IOtherFeature.Action.SILENT_INSTALL_APP) {
            // The install path is taken from the second argument, and the action counts as handled
            // even when the service is unbound and nothing is installed.
            silentInstallApp((String) args[1]);

            return true;
        }
        /**
         * 该设备模式飞行模式
         * 通过接口来控制	param1:bool
         * true代表处于飞行模式
         * false代表取消飞行模式
         */
        else if (action == IOtherFeature.Action.CUSTOM_SET_AIRPLANE_MODE) {
            // args[0] must be a Boolean. If the service is not bound, this branch skips the call
            // and falls through to the interface default instead of returning false.
            boolean bOn = (Boolean) args[0];

            if (iDeviceMgrService != null) {
                try {
                    iDeviceMgrService.setAirplaneModeOn(bOn);
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "DSJ-A88 set airplaneMode error", e);
                    return false;
                }
            }
        }

        return IOtherFeature.super.interceptOtherAction(action, args);
    }


    /**
     * Only the index and model pairs handled below have an effect; any other combination is
     * ignored silently.
     */
    @Override
    public void openLED(int index, int flashModel) {
        // index: 1:RED LED    2:YELLOW LED   3:GREEN LED  5:WHITE LED, 6:RED BLUE LED   7:IR LED
        // flashModel: 1:CONST LIGHT   2:CONST FLASH  3:SOFTFLASH  4:SWITCH LIGHT

        switch (index) {
            case 1: {
                //RED LED
                if (flashModel == 2) {
                    // The flag is set before the thread starts so the loop's first check already
                    // sees it open.
                    isRedFlashLedOpen = true;
                    controlRedFlashLed();
                }

                break;
            }
            case 2: {
                //YELLOW LED
                if (flashModel == 2) {
                    isYellowFlashLedOpen = true;
                    controlYellowFlashLed();
                }

                break;
            }
            case 3: {
                //GREEN LED
                if (flashModel == 1) {
                    setGreenLightEnable(true);
                }

                break;
            }
            case 5: {
                //WHITE LED
                if (flashModel == 4) {
                    // Model 4 on the white LED delegates entirely to FlashUtils, which decides the
                    // resulting flash mode.
                    FlashUtils.getInstance(mContext).setFlashModel();
                }

                break;
            }
            case 6: {
                //RED BLUE LED
                if (flashModel == 4) {
                    // Index 6 with model 4 works as a toggle: a second call only clears the flag,
                    // and the blink thread exits after finishing its current cycle.
                    if (!isRedBlueLedOpen) {
                        isRedBlueLedOpen = true;
                        controlRedBlueLed();
                    } else {
                        isRedBlueLedOpen = false;
                    }
                }


                break;
            }
            case 7: {
                //IR LED
                if (flashModel == 4) {   //打开，或 关闭
                    //自动补光灯打开的情况下就不进行后面的手动补光灯的操作
                    if (isAutoIROpen) {
                        return;
                    }

                    if (isIrLightEnabled()) {
                        closeIRCUT();
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);   //关闭后回到自动模式
                    } else {
                        openIRCUT();
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);  //开启的时候说明在手动模式
                    }

                    // Event 3208 is posted after either branch, so subscribers learn of both
                    // switching on and switching off.
                    EventBusCustom.post(3208);
                }

                break;
            }
        }
    }

    /**
     * Indexes 1 and 2 only clear the blink flags; each loop checks its flag after its off step, so
     * the light stops in the off state. Index 3 switches the green light off directly, and other
     * indexes are ignored.
     */
    @Override
    public void closeLED(int index) {
        // index: 1:RED LED    2:YELLOW LED   3:GREEN LED

        switch (index) {
            case 1:
                isRedFlashLedOpen = false;
                break;
            case 2:
                isYellowFlashLedOpen = false;
                break;
            case 3:
                setGreenLightEnable(false);
                break;
        }
    }

    @Override
    public void openIRCUT() {
        setIrLightEnable(true);
        setIrCutEnable(true);

        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().setModeMono(true);
        } else {
            CameraHolder.getCameraHolder(mContext).setModeMono(true);
        }
    }

    @Override
    public void closeIRCUT() {
        setIrLightEnable(false);
        setIrCutEnable(false);

        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().setModeMono(false);
        } else {
            CameraHolder.getCameraHolder(mContext).setModeMono(false);
        }
    }

    @Override
    public void openAutoIR() {
        // The guard keeps repeated calls from starting a second auto-IR thread while one is
        // already running.
        if (!isAutoIROpen) {
            isAutoIROpen = true;
            controlAutoIROpen();
        }
    }

    @Override
    public void closeAutoIR() {
        // Only stops the auto-IR loop on its next check; the IR light and filter stay in whatever
        // state the loop last set.
        isAutoIROpen = false;
    }

    @Override
    public void exitAppCloseLed() {
        isRedBlueLedOpen = false;
        isYellowFlashLedOpen = false;
        isRedFlashLedOpen = false;
    }

    private void startApiService() {
        Intent intent = new Intent();
        intent.setAction("com.yuy.api.DEVICE_MANAGER_SERVICE");
        // Setting the package makes the intent explicit, which bindService requires on current
        // Android versions.
        intent.setPackage("com.yuy.apiservice");
        mContext.bindService(intent, deviceMgrConnection, Context.BIND_AUTO_CREATE);
    }

    public void setIrLightEnable(boolean bOn) {
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.irLightEnable(bOn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false both when the service is unbound and when the remote call fails, so callers
     * treat an unknown state as off.
     */
    public boolean isIrLightEnabled() {
        if (isDeviceMgrServiceOk()) {
            try {
                return iDeviceMgrService.isIrLightEnabled();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private boolean isDeviceMgrServiceOk() {
        if (iDeviceMgrService == null) {
            // This warning is logged on every call while unbound, which means every 300 ms from a
            // running auto-IR loop.
            Log.w(TAG, "mDeviceMgrService ===========>>> null");
            return false;
        }

        return true;
    }

    /**
     * The strobe red light is on
     *
     * @param isOn
     */
    public void setStrobeRedLightEnable(boolean isOn) {
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.strobeRedLightEnable(isOn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The strobe blue light is on
     *
     * @param isOn
     */
    public void setStrobeBlueLightEnable(boolean isOn) {
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.strobeBlueLightEnable(isOn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whether the red light is on
     *
     * @param isOn
     */
    public void setRedLightEnable(boolean isOn) {
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.redLightEnable(isOn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whether the green light is on
     *
     * @param isOn
     */
    public void setGreenLightEnable(boolean isOn) {
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.greenLightEnable(isOn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whether the blue light is on
     *
     * @param isOn
     */
    public void setBlueLightEnable(boolean isOn) {
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.blueLightEnable(isOn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whether the flash light is on
     *
     * @param isOn
     */
    public void setFlashLightEnable(boolean isOn) {
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.flashLightEnable(isOn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The flash event with code 3141 carries the requested state and is posted even if the
            // remote call threw, but not when the service is unbound.
            EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{isOn}));
        }
    }

    //获取光感ADC值
    public String getAlsAdcValue() {
        if (isDeviceMgrServiceOk()) {
            try {
                return iDeviceMgrService.getAlsAdcValue();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // The empty string tells controlAutoIROpen that there is no reading, so it waits and
        // retries.
        return "";
    }

    //获取终端唯一编码
    @Override
    public String getUniqueCode() {
        if (isDeviceMgrServiceOk()) {
            try {
                // The unique code is the IMEI of slot 0, or an empty string when the service is
                // unbound or the call fails.
                return iDeviceMgrService.getImei(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    //////////////////////////////////////// 自定义函数 ///////////////////////////////////


    /**
     * 警笛蓝红灯
     */
    private void controlRedBlueLed() {
        // The captured generation ties this thread to one open request; see the counters' field
        // comment.
        final int gen = ++redBlueGen;
        new Thread(() -> {
            // One cycle lasts about 800 ms: blue on 200, off 200, red on 200, off 200. The flag is
            // checked only between cycles.
            while (isRedBlueLedOpen && gen == redBlueGen) {
                try {
                    setStrobeBlueLightEnable(true);
                    Thread.sleep(200L);
                    setStrobeBlueLightEnable(false);
                    Thread.sleep(200L);
                    setStrobeRedLightEnable(true);
                    Thread.sleep(200L);
                    setStrobeRedLightEnable(false);
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 警笛 - 植入红灯闪烁
     */
    private void controlRedFlashLed() {
        final int gen = ++redFlashGen;
        new Thread(() -> {
            // One red blink cycle lasts about 600 ms, 300 on and 300 off.
            while (isRedFlashLedOpen && gen == redFlashGen) {
                try {
                    setRedLightEnable(true);
                    Thread.sleep(300L);
                    setRedLightEnable(false);
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 警笛 - 植入黄灯闪烁
     */
    private void controlYellowFlashLed() {
        final int gen = ++yellowFlashGen;
        new Thread(() -> {
            // The try wraps the whole loop here, so an interruption ends this thread, whereas the
            // red and red-blue loops catch inside and keep looping.
            try {
                while (isYellowFlashLedOpen && gen == yellowFlashGen) {
                    // Red and green are switched together for this blink.
                    setRedLightEnable(true);
                    setGreenLightEnable(true);
                    Thread.sleep(300L);
                    setRedLightEnable(false);
                    setGreenLightEnable(false);
                    Thread.sleep(300L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 自动补光
     */
    private void controlAutoIROpen() {
        final int gen = ++autoIrGen;
        new Thread(() -> {
            // Polls the light sensor roughly every 300 ms while the flag and generation both hold.
            while (isAutoIROpen && gen == autoIrGen) {
                String manage = getAlsAdcValue();
                android.util.Log.d(TAG, "ir value:" + manage);
                if (manage.isEmpty()) {
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Hysteresis: readings of 10 or less switch IR on, readings of 20 or more switch
                // it off, and 11 to 19 leave it as is. For example, "15" changes nothing, which
                // stops the light flapping around one threshold.
                if (Integer.parseInt(manage) <= 10) {  //光线暗，补光灯未开则打开
                    if (!isIrLightEnabled()) {
                        openIRCUT();
                    }
                } else if (Integer.parseInt(manage) >= 20) {  //光线亮，补光灯已开则关闭
                    if (isIrLightEnabled()) {
                        closeIRCUT();
                    }
                }

                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void setIrCutEnable(boolean bEnable) {
        if (bEnable) {
            // The filter is driven by writing "1" or "0" to its sysfs brightness node, independent
            // of the bound service.
            setDriveNodeValue("/sys/class/leds/ircutfilter/brightness", "1");
        } else {
            setDriveNodeValue("/sys/class/leds/ircutfilter/brightness", "0");
        }
    }

    /**
     * Each call opens a new writer that replaces the node's content. An IOException is only
     * logged, never thrown, and the writer is closed in finally whether or not the write
     * succeeded.
     */
    private void setDriveNodeValue(String path, String value) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(path));
            bw.write(value);
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike the other helpers, a RemoteException here is rethrown as a RuntimeException, so it
     * reaches interceptOtherAction's caller.
     */
    public void silentInstallApp(String path) {
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.silentInstallApp(path);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
