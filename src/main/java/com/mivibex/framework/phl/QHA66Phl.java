/*
 * Adapts the app to a set of device models. It answers the camera, UI and other feature queries
 * with values fixed for these models, and maps volume keys and vendor broadcast actions to app
 * actions. It also drives the LEDs, flash, IR light and IR-cut filter. init must run first: it
 * fills the inherited settings and event lists and starts an asynchronous bind to a device-manager
 * service. Most hardware calls go through that binder and do nothing, or return "" or false, until
 * onServiceConnected stores it. Strobe LEDs and automatic IR each run on a thread that loops while
 * a volatile flag stays set and the matching thread field still points at that thread.
 */
package com.mivibex.framework.phl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;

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
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.storage.MPUSaveJPG;
import com.yuy.api.manager.IDeviceMgrService;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

// A66 设备物理层移植类
public class QHA66Phl extends IPhl implements ICameraFeature, IOtherFeature, IUIFeature {
    
    private final String TAG = getClass().getSimpleName();

    /**
     * Broadcast action strings are matched against the entries that init registers in mBcstEvents.
     * The names of the constants are not always the same as the actions they hold.
     */
    public static final String VIDEO_DOWN = "android.intent.action.LONG_PRESS_VIDEO_KEY_CANCELED";
    public static final String VIDEO_UP = "android.intent.action.LONG_PRESS_VIDEO_KEY";

    public static final String VIDEO_DOWN_2 = "android.intent.action.DOWN_BVIDO_KEY";
    public static final String VIDEO_UP_2 = "android.intent.action.UP_BVIDO_KEY";

    public static final String PTT_DOWN = "android.intent.action.DOWN_PTT_KEY";
    public static final String PTT_UP = "android.intent.action.UP_PTT_KEY";

    private final String AUDIO_SHORT_PRESS = "android.intent.action.PRESS_RECORD_KEY";
    private final String AUDIO_LONG_PRESS = "android.intent.action.LONG_PRESS_RECORD_KEY";
    
    private final String PHOTO_SHORT_PRESS = "android.intent.action.PRESS_PIC_KEY";
    private final String PHOTO_LONG_PRESS = "android.intent.action.LONG_PRESS_PIC_KEY";
    private final String PHOTO_LONG_PRESS_UP = "android.intent.action.LONG_PRESS_PIC_KEY_CANCELED";
    public static final String FN_SHORT_PRESS = "android.intent.action.PRESS_FN_KEY";
    public static final String FN_LONG_PRESS = "android.intent.action.LONG_PRESS_FN_KEY";

    private final String FILE_MARK_SHORT_PRESS = "android.intent.action.PRESS_MARK_KEY";
    private final String FILE_MARK_LONG_PRESS = "android.intent.action.LONG_PRESS_MARK_KEY";
    public static final String SOS_SHORT_PRESS = "android.intent.action.PRESS_SOS_KEY";
    public static final String SOS_LONG_PRESS = "android.intent.action.LONG_PRESS_SOS_KEY";

    /**
     * Set in init from the application context. Gives access to shared data such as whether
     * Camera2 is in use and the current camera index.
     */
    private MCUApplication mcu;
    private Context mContext;
    /**
     * Null until onServiceConnected runs, and again after onServiceDisconnected. Every hardware
     * call first checks it through isDeviceMgrServiceOk.
     */
    private IDeviceMgrService iDeviceMgrService = null;
    /**
     * Each flag pairs with a thread field below. A loop keeps running only while its flag is true
     * and its field still points at that loop's thread. Clearing a flag and then setting it again
     * quickly starts a new thread, and the old one then exits at its next check.
     */
    private volatile boolean isRedBlueLedOpen = false;
    private volatile boolean isRedFlashLedOpen = false;
    private volatile boolean isYellowFlashLedOpen = false;
    private volatile boolean isAutoIROpen = false;
    private volatile Thread redFlashThread;
    private volatile Thread yellowFlashThread;
    private volatile Thread redBlueLedThread;
    private volatile Thread autoIRThread;

    /**
     * Returns true when the running model is one of those listed in isA66.
     */
    @Override
    public boolean isMatchDevice() {
        return isA66();
    }

    /**
     * Runs before the other methods because it sets mContext and mcu and starts the service bind.
     * The two volume key codes map to the volume actions with value 1. Each vendor broadcast
     * action maps to one SystemAction. The parameter pairs (5, 4) and (7, 4) match the index and
     * type cases handled in openLED.
     */
    @Override
    public void init(Context context) {

        this.mContext = context;
        mcu = (MCUApplication) context.getApplicationContext();
        pttHdxEnable = true;//默认半双工开启
        videoWidth = 1920;
        videoHeight = 1080;
        displayScale = "4/3";
        floatingFunction = false;//不显示悬浮窗
        startActivity = 1;//开机启动类型，默认录像
        useCamera2 = true;//此设备使用Camera2的API
        apmNsEnable = true;

        this.mBcstEvents = new ArrayList<>();
        this.mKeyEvents = new ArrayList<>();
        this.mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_VOLUME_UP,
                1, new SystemAction("sys.volume.up")));
        this.mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN,
                1, new SystemAction("sys.volume.down")));

        this.mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_DOWN));
        this.mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_UP));
        this.mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_SHORT_PRESS));
        this.mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), FN_SHORT_PRESS));
        this.mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(5, 4)), FN_LONG_PRESS));
        this.mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), PHOTO_SHORT_PRESS));
        this.mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(7, 4)), PHOTO_LONG_PRESS));
        this.mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_SHORT_PRESS));
        this.mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_LONG_PRESS));
        this.mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
        this.mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));

        this.mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_DOWN_2));

        // Binding is asynchronous, so iDeviceMgrService is still null when init returns. Calls
        // made right after init take the unbound path.
        startApiService();
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        // Indexes 1 and 4 render unrotated; the rest use the default.
        if (cameraIndex == 1 || cameraIndex == 4) {
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // The 270 applies only on the Camera2 path. Camera1 photos for these indexes use the
        // default rotation.
        if (useCamera2 && (cameraIndex == 0 || cameraIndex == 1 ||(cameraIndex == 4))) {//这个设备红外和后摄都是镜像成像，但是用摄像头1就要翻转
            return 270;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    /**
     * Camera index 1 is mirrored on the Camera1 path. Other indexes use the default.
     */
    @Override
    public boolean needCamera1Mirror(int cameraIndex) {
        if (cameraIndex == 1) {
            return true;
        }
        return ICameraFeature.super.needCamera1Mirror(cameraIndex);
    }

    @Override
    public int getCamera1Index(int cameraIndex) {
        // Index 4 opens Camera1 index 2.
        if (cameraIndex == 4) {
            return 2;
        }
        return ICameraFeature.super.getCamera1Index(cameraIndex);
    }

    /**
     * The first three keys are checked on their own and return fixed values. The remaining keys
     * form one else-if chain. If a chain branch does not return, the call falls through to the
     * default.
     */
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defVal) {
        if (key == ICameraFeature.KEY_CAM2_PICTURE_SIZES_FROM_VIDEO) {
            return (T) Boolean.TRUE;
        }
        if (key == ICameraFeature.KEY_CAM2_HAS_SURFACE_COUNT_LIMIT) {
            return (T) Boolean.TRUE;
        }
        if (key == ICameraFeature.KEY_MAX_CONCURRENT_CAPTURES) {
            return (T) Integer.valueOf(1);
        }
        if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_MIRROR) {
            // Photo mirroring is reported only when the Camera2 path is in use and camera index 1
            // is selected. Camera1 mirroring comes from needCamera1Mirror instead.
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()
                    && mcu.getCameraIndex() == 1) {
                return (T) Boolean.TRUE;
            }

        } else if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
            // Queries the service on every call, so photos are gray only while the IR light is
            // actually on. The result is false when the service is unbound.
            if (isIrLightEnabled()) {
                return (T) Boolean.TRUE;
            }

        } else if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);

        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_HAS_AF_CAMERA) {
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defVal);
    }

    /**
     * The objects in objs must be an Integer width and an Integer height for GET_MAX_SIZE, or the
     * casts throw.
     */
    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... objs) {
        switch (action) {
            case GET_MAX_SIZE: {
                int width = (int) objs[0];
                int height = (int) objs[1];
                // Only the exact size 14400x8100 is reported as true. Any other pair, such as
                // 14400x8000, returns false and is not passed to the default.
                if (width == 14400 && height == 8100) {
                    return true;
                }
                return false;
            }

            case FLASH_ACTION:
                // The shared static status is flipped first, and the hardware then follows it. Two
                // FLASH_ACTION calls in a row leave the flash as it was before.
                FlashUtils.status = !FlashUtils.status;
                setFlashLightEnable(FlashUtils.status);
                return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, objs);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defVal) {
        if (key == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME) {
            return (T) Integer.valueOf(1000);

        } else if (key == IOtherFeature.KEY_SPECIAL_AIRPLANE_MODE) {
            return (T) Boolean.TRUE;
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defVal);
    }

    /**
     * objs[0] must be a Boolean. When the service is unbound, the action goes to the default
     * handler instead of returning false. A failed remote call returns false.
     */
    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... objs) {
        if (action == IOtherFeature.Action.CUSTOM_SET_AIRPLANE_MODE) {
            boolean on = (boolean) objs[0];
            IDeviceMgrService service = this.iDeviceMgrService;
            if (service != null) {
                try {
                    service.setAirplaneModeOn(on);
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "QH-A66 set airplaneMode error", e);
                    return false;
                }
            }
        }
        return IOtherFeature.super.interceptOtherAction(action, objs);
    }

    @Override
    public boolean isInterceptSystemKeyFunction(MPUApplication mpuApplication, KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Both volume keys are kept from the system. init maps them to the app's own volume
        // actions.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;//屏蔽掉系统音量调节功能
        }
        return IOtherFeature.super.isInterceptSystemKeyFunction(mpuApplication, event);
    }

    /**
     * With enhancePhoto, the first supported size is used as the reference. If its area is above 0
     * and below 100,000,000, a scaled-up size is inserted at the front of the default list, which
     * must accept insertion. For example, with a scale of 2.0, 4000x3000 becomes 8000x6000. An
     * empty array or an area of 100,000,000 or more adds nothing.
     */
    @Override
    public List<Size> getCamera2PhotoResolution(Size[] supportedSizeList, boolean enhancePhoto) {
        if (enhancePhoto) {
            int maxPixel = supportedSizeList.length > 0 ? (supportedSizeList[0].getWidth() * supportedSizeList[0].getHeight()) : 0;
            List<Size> list = ICameraFeature.super.getCamera2PhotoResolution(supportedSizeList, true);
            if (maxPixel > 0 && maxPixel < 100000000) {//照片最大需要适配1亿以下的分辨率
                double scale = MPUSaveJPG.getAmplifyScale(maxPixel, 1.0005E8);
                // Each dimension is multiplied by the scale and truncated to int.
                Size amplifySize = new Size((int)(supportedSizeList[0].getWidth()*scale), (int)(supportedSizeList[0].getHeight()*scale));
                list.add(0, amplifySize);
            }
            return list;
        }
        return ICameraFeature.super.getCamera2PhotoResolution(supportedSizeList, false);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defVal) {
        if (key == KEY_SPECIAL_VIDEO_STABILIZATION) {
            return (T) Boolean.TRUE;
        }
        return IUIFeature.super.getUIGlobalFeature(key, defVal);
    }

    // 打开指定led灯
    @Override
    public void openLED(int index, int type) {
        switch (index) {
            case 1:
                if (type == 2 && !isRedFlashLedOpen) {
                    isRedFlashLedOpen = true;
                    controlRedFlashLed();
                }
                break;
            case 2:
                if (type == 2 && !isYellowFlashLedOpen) {
                    isYellowFlashLedOpen = true;
                    controlYellowFlashLed();
                }
                break;
            case 3:
                if (type == 1) {
                    setGreenLightEnable(true);
                }
                break;
            case 5:
                if (type == 4) {
                    //打开相机闪光灯
                    FlashUtils.getInstance(mContext).setFlashModel();
                }
                break;
            case 6:
                if (type == 4 && !isRedBlueLedOpen) {
                    isRedBlueLedOpen = true;
                    controlRedBlueLed();
                }
                break;
            case 7:
                if (type == 4) {
                    // While automatic IR is on, the manual toggle is ignored and no event is
                    // posted. The return also skips the post below.
                    if (isAutoIROpen) {
                        return;
                        // 使用代码控制红外开关
                    } else if (isIrLightEnabled()) {
                        closeIRCUT();
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                    } else {
                        openIRCUT();
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                    }
                    EventBusCustom.post(3208);
                }
                break;
        }
    }

    //关闭指定led灯
    @Override
    public void closeLED(int index) {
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
            case 5:

                break;
            case 6:
                isRedBlueLedOpen = false;
                break;
            case 7:

                break;
        }
    }

	//打开红外夜视
    @Override
    public void openIRCUT() {
        setIrLightEnable(true);//打开红外灯
        setIrCutEnable(true);//打开双透滤光片
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().setModeMono(true);
        } else {
            CameraHolder.getCameraHolder(mContext).setModeMono(true);
        }
        Log.d(TAG, "打开红外");
    }

    //关闭红外夜视
    @Override
    public void closeIRCUT() {
        setIrLightEnable(false);//关闭红外灯
        setIrCutEnable(false);//关闭双透滤光片
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().setModeMono(false);
        } else {
            CameraHolder.getCameraHolder(mContext).setModeMono(false);
        }
        Log.d(TAG, "关闭红外");
    }

	//自动循环读取光感来切换
    @Override
    public void openAutoIR() {
        if (!isAutoIROpen) {
            isAutoIROpen = true;
            controlAutoIROpen();
        }
    }

    /**
     * Only clears the flag. The IR light and filter stay in whatever state the loop last set.
     */
    @Override
    public void closeAutoIR() {
        isAutoIROpen = false;
    }

    /**
     * Stops the three strobe loops only. Green light, flash and automatic IR are not touched.
     */
    @Override
    public void exitAppCloseLed() {
        isRedBlueLedOpen = false;
        isYellowFlashLedOpen = false;
        isRedFlashLedOpen = false;
    }

    // 获取IMEI
    @Override
    public String getUniqueCode() {
        if (isDeviceMgrServiceOk()) {
            try {
                return iDeviceMgrService.getImei(0);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "get imei error:" + e.getMessage());
            }
        }
        return "";
    }

    /**
     * Compares Build.MODEL with eleven fixed model strings, exactly and case-sensitively.
     */
    public static boolean isA66() {
        return android.os.Build.MODEL.equals("QH-A66") || android.os.Build.MODEL.equals("DSJ-A66") || android.os.Build.MODEL.equals("DSJ-HPYJ8A1") || android.os.Build.MODEL.equals("A66-5G-JZ") ||
                android.os.Build.MODEL.equals("DSJ-D100-5G-JZ") || android.os.Build.MODEL.equals("DSJ-D100-5G") || android.os.Build.MODEL.equals("HM-8A1") ||
                android.os.Build.MODEL.equals("A66-5G") || android.os.Build.MODEL.equals("DSJ-YG5G1A1") || android.os.Build.MODEL.equals("DSJ-A66-5G") || android.os.Build.MODEL.equals("DSJ-TC9(A)");
    }

    /**
     * Uses an explicit intent, with both action and package, and BIND_AUTO_CREATE, so the service
     * is created if it is not already running.
     */
    private void startApiService() {
        Intent intent = new Intent();
        intent.setAction("com.yuy.api.DEVICE_MANAGER_SERVICE");
        intent.setPackage("com.yuy.apiservice");
        mContext.bindService(intent, deviceMgrConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Field initializers run during construction, so this connection exists before init calls
     * startApiService.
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
     * These setters all have the same form. When the service is unbound, the call is skipped with
     * a warning. Remote failures are only printed, so callers cannot tell whether the hardware
     * changed.
     */
    public void setIrLightEnable(boolean enable) {//红外补光灯
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.irLightEnable(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isIrLightEnabled() {//红外补光灯的亮灭状态
        if (isDeviceMgrServiceOk()) {
            try {
                return iDeviceMgrService.isIrLightEnabled();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Logs a warning on every failed check. The auto-IR loop can therefore log about every 300 ms
     * while the service is unbound.
     */
    private boolean isDeviceMgrServiceOk() {
        if (iDeviceMgrService == null) {
            Log.w(TAG, "mDeviceMgrService ===========>>> null");
            return false;
        }
        return true;
    }

    public void setStrobeRedLightEnable(boolean enable) {
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.strobeRedLightEnable(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setStrobeBlueLightEnable(boolean enable) {
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.strobeBlueLightEnable(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setRedLightEnable(boolean enable) {
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.blueLightEnable(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setGreenLightEnable(boolean enable) {
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.greenLightEnable(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setBlueLightEnable(boolean enable) {

        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.redLightEnable(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the raw sensor reading as a string. An empty string means the service was unbound or
     * the call failed, and controlAutoIROpen waits on that value.
     */
    public String getAlsAdcValue() {//获实时光敏物理模块AD值
        if (isDeviceMgrServiceOk()) {
            try {
                return iDeviceMgrService.getAlsAdcValue();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Blue, then red, each on for 200 ms; a full cycle takes about 800 ms. The interrupt is caught
     * inside the loop, so only the flag, or a newer strobe thread, ends it.
     */
    private void controlRedBlueLed() {
        redBlueLedThread = new Thread(() -> {
            while (isRedBlueLedOpen && redBlueLedThread == Thread.currentThread()) {
                try {
                    setStrobeBlueLightEnable(true);
                    Thread.sleep(200);
                    setStrobeBlueLightEnable(false);
                    Thread.sleep(200);
                    setStrobeRedLightEnable(true);
                    Thread.sleep(200);
                    setStrobeRedLightEnable(false);
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        redBlueLedThread.start();
    }

    /**
     * Toggles every 300 ms, so a full on-off cycle takes about 600 ms. As in controlRedBlueLed,
     * the interrupt is caught inside the loop.
     */
    private void controlRedFlashLed() {
        redFlashThread = new Thread(() -> {
            while (isRedFlashLedOpen && redFlashThread == Thread.currentThread()) {
                try {
                    setRedLightEnable(true);
                    Thread.sleep(300);
                    setRedLightEnable(false);
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        redFlashThread.start();
    }

    /**
     * Drives setRedLightEnable and setGreenLightEnable together every 300 ms. The try wraps the
     * whole loop, so an interrupt ends this thread, unlike the other two strobes.
     */
    private void controlYellowFlashLed() {
        yellowFlashThread = new Thread(() -> {
            try {
                while (isYellowFlashLedOpen && yellowFlashThread == Thread.currentThread()) {
                    setRedLightEnable(true);
                    setGreenLightEnable(true);
                    Thread.sleep(300);
                    setRedLightEnable(false);
                    setGreenLightEnable(false);
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        yellowFlashThread.start();
    }

    private void controlAutoIROpen() {
        autoIRThread = new Thread(() -> {
            // The loop runs only while isAutoIROpen stays true and no newer thread replaced it.
            // closeAutoIR stops it within one 300 ms sleep plus one sensor read.
            while (isAutoIROpen && autoIRThread == Thread.currentThread()) {
                String irValue = getAlsAdcValue();
                Log.d(TAG, "ir value:" + irValue);
                if (irValue.isEmpty()) {
                    // 服务未就绪时也要等待，避免空转
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Uses two thresholds to avoid flicker. A reading of 10 or less turns IR on, 20 or
                // more turns it off, and 11 to 19 changes nothing. For example, readings 8, 15 and
                // 25 give on, unchanged and off.
                int value = Integer.parseInt(irValue);
                if (value <= 10 && !isIrLightEnabled()) {
                    openIRCUT();
                } else if (value >= 20 && isIrLightEnabled()) {
                    closeIRCUT();
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        autoIRThread.start();
    }

    //设置红外滤光片
    private void setIrCutEnable(boolean bValue){
        setDriveNodeValue("/sys/class/leds/ircutfilter/brightness", bValue? "1": "0");
    }

    /**
     * Opening the file with FileWriter truncates it, so the node holds only the new value. Write
     * errors are printed and not passed to the caller.
     */
    private void setDriveNodeValue(String fileName, String value){
        BufferedWriter w = null;
        try {
            //默认的文件会覆盖，true，追加内容
            w = new BufferedWriter(new FileWriter(fileName));
            w.write(value);
            w.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (w != null) {
                try{
                    w.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The event is posted whenever the service is bound, even if the remote call threw. The event
     * carries the requested state, not a confirmed one.
     */
    public void setFlashLightEnable(boolean enable) {//闪光灯
        if (isDeviceMgrServiceOk()) {
            try {
                iDeviceMgrService.flashLightEnable(enable);
            } catch (RemoteException e) {
                Log.e(TAG, "setFlashLightEnable error:" + e.getMessage());
            }
            EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{enable}));
        }
    }

    /**
     * Same lookup as getUniqueCode: IMEI slot 0, or "" on an unbound service or a remote failure.
     */
    public String getImei() {
        if (isDeviceMgrServiceOk()) {
            try {
                return iDeviceMgrService.getImei(0);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "get imei error:" + e.getMessage());
            }
        }
        return "";
    }
}
