/*
 * Adapts the shared hardware layer to the device models accepted by isH5ZFY. It drives status
 * LEDs, infrared night mode and light-sensor auto switching through an AIDL device-manager
 * service, and overrides camera indices, rotations and feature answers. init must run first: it
 * fills the context fields, sets the light thresholds and starts the bind, and the service handle
 * arrives later in the connection callback. The static isOpenIRcut flag is shared state:
 * openNightMode and closeNightMode write it, and the camera index and feature methods read it.
 * Auto IR runs as a loop on the executor, started through the main-side handler and stopped by a
 * flag plus a generation counter.
 */
package com.mivibex.framework.phl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.hech5.devicemanager.ILovServiceh5;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.IAudioFeature;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.mcu.BuildConfig;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.yft.common.api.YftCommonApiManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class H5Phl extends IPhl implements ICameraFeature, IAudioFeature, IOtherFeature {
    private static final String TAG = "H5Phl";


    /**
     * Registered in init as the broadcast action paired with the "sys.customized" system action.
     */
    public static final String H5_KEY_ACTION = "android.intent.action.KEY_EVENT";

    public static final int KEY_VIDEO_RECORD = 135;
    public static final int KEY_AUDIO_RECORD = 134;
    public static final int KEY_PTT = 133;
    public static final int KEY_MARK_FILE = 132;
    public static final int KEY_SNAPSHOT = 131;
    public static final int KEY_SOS = 136;

    private static final int HANDLER_OPEN_LIGHT_SENSOR_THREAD = 1001;// 开始检测光强线程
    public static final int LIGHT_SENSOR_FREQUENCY = 1000;// 光感检测间隔（毫秒）
    /**
     * Light thresholds for auto IR, chosen per model in init. A reading at or below the minimum
     * turns night mode on, and one above the maximum turns it off.
     */
    private int minLightValue;
    private int maxLightValue;

    /**
     * Static, so every instance and every caller sees one IR state. The camera index methods map
     * camera 0 to 3 while it is set and to 2 otherwise.
     */
    public static boolean isOpenIRcut = false;// 是否开启红外
    /**
     * Written on the caller's thread and read by the executor loop, so it is volatile to make a
     * stop visible to that loop.
     */
    private volatile boolean isStartLightSensorOpen = false;// 是否开启光感
    /**
     * Bumped on each start. A loop keeps its own copy and exits once a newer start changes this
     * value, so a quick off/on never leaves two loops acting together.
     */
    private volatile int lightSensorGeneration = 0;
    private boolean isRedBlueFlash = false;// 是否开启红蓝爆闪

    private Context mContext;
    private MCUApplication mcu;
    private MPUApplication mpu;
    /**
     * Null until onServiceConnected runs and again after a disconnect. Every caller checks for
     * null before use.
     */
    private ILovServiceh5 lovServiceManager;// aidl实现 主要用于设备状态信号灯、补光灯 切换、还有其它一些扩展功能
    private ExecutorService executorService;
    /**
     * Epoch millis of the last resolution toast from openNightMode, used to limit that toast to
     * one per 10 seconds.
     */
    private long lastShowToastTime = 0;// 上次弹Toast时间

    @Override
    public boolean isMatchDevice() {
        return isH5ZFY();
    }

    @Override
    public void init(Context context) {
        mContext = context;
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();

        pttHdxEnable = true;

        // 视频录像默认分辨率比例
        displayScale = "4/3";
        // 浮动显示默认关闭
        floatingFunction = false;

        startActivity = 1;

        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), H5_KEY_ACTION));

        // Two threads: each start of auto IR submits one long-running loop, and the second thread
        // lets a new loop begin while an older one is still finishing its sleep.
        executorService = Executors.newFixedThreadPool(2);
        // For this model, night mode turns on at 100 or below and off above 200. The other models
        // use 6 and 60, and values in between leave the mode as it is.
        if (Build.MODEL.equals("DSJ-KKST1A1")) {// 此机型使用单独的光感阈值
            minLightValue = 100;
            maxLightValue = 200;
        } else {
            minLightValue = 6;
            maxLightValue = 60;
        }
        // Binding is asynchronous, so lovServiceManager is still null when init returns. LED and
        // IR calls made before the connection completes do nothing on the service side.
        startApiService();
    }

    @Override
    public int getCamera1Rotation(int cameraIndex) {
        // The front camera needs 90 degrees under Camera1, 270 under Camera2 and 0 for rendering.
        // Other cameras use the interface defaults.
        if (cameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return 90;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        if (cameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return 270;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraIndex);
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        if (cameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public int getCameraPhotoRotation(int id, boolean useCamera2) {
        // Only a back photo with Camera2 (270) and a front photo with Camera1 (90) differ from the
        // default rotation.
        if (id == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (useCamera2) {
                return 270;
            }
        } else if (id == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (!useCamera2) {
                return 90;
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(id, useCamera2);
    }

    @Override
    public int getCamera1Index(int cameraIndex) {
        // Logical camera 0 opens physical camera 3 in IR mode and 2 otherwise. For example,
        // openNightMode sets isOpenIRcut, so a later open of index 0 gets 3.
        if (cameraIndex == 0) {
            if (isOpenIRcut) {
                return 3;
            } else {
                return 2;
            }
        }
        return ICameraFeature.super.getCamera1Index(cameraIndex);
    }

    @Override
    public String getCamera2Index(String[] ids, int cameraIndex) {
        // The override applies only when exactly four Camera2 ids exist. With any other count, or
        // a null array, the interface default is used.
        if (cameraIndex == 0 && ids != null && ids.length == 4) {
            if (isOpenIRcut) {
                return "3";
            } else {
                return "2";
            }
        }
        return ICameraFeature.super.getCamera2Index(ids, cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) {
        // Fixed answers for this device family: IR-cut and auto IR are supported and the camera is
        // the IR type. Index 2 is reported as the night-vision off entry.
        if (key == KEY_CAM2_OPEN_RESET_IR) {
            return (T) Boolean.FALSE;
        } else if (key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            // The ZBar Camera1 orientation is forced to 0 only on BM530. Other models fall through
            // to the default.
            if (Build.MODEL.equals("BM530")) {
                return (T) Integer.valueOf(0);
            }
        } else if (key == KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_IR_TYPE_CAMERA) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_CURRENT_IR_CAMERA_STATUS) {
            return (T) Boolean.valueOf(isOpenIRcut);
        } else if (key == KEY_NIGHT_VISION_OFF_INDEX) {
            return (T) Integer.valueOf(2);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, def);
    }


    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T def) {
        // getUniqueCode already returns "" on failure, and the null check still turns a null IMEI
        // from the platform manager into "".
        if (key == IOtherFeature.KEY_GET_CUSTOM_IMEI) {
            String id = getUniqueCode();
            return (T) (id == null ? "" : id);
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, def);
    }

    @Override
    public <T> T getAudioGlobalFeature(IAudioFeature.Key<T> key, T def) {
        // The receiver play mode keeps the speakerphone setting on this device.
        if (key == IAudioFeature.KEY_PLAY_MODE_RECEIVER_SHOULD_DISABLE_SPEAKERPHONE) {
            return (T) Boolean.FALSE;
        }
        return IAudioFeature.super.getAudioGlobalFeature(key, def);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... arg) {
        // Returning true consumes the click after showing a toast. The checks run in order: logged
        // in, then recording or pre-recording. Only when both pass are open cameras released, so
        // the IR switch can reopen them; the action then goes on to the default handler.
        if (action == IOtherFeature.Action.CUSTOM_NIGHT_VISION_SETTING_CLICK) {
            if (mcu.getMcuShareDate().isLogin()) {
                ToastUtils.showToast(mcu, "注销后才能使用本功能");
                return true;
            }
            if (mpu.getMpuShareDate().isRecord() || mpu.getMpuShareDate().isPreRecord()) {
                ToastUtils.showToast(mcu, "停止录像或预录才能使用本功能");
                return true;
            }
            if (CameraHolder.getCameraHolder(mcu).getCount() > 0) {
                CameraHolder.getCameraHolder(mcu).resetAndRelease();
            }
            if (Camera2Proxy.getInstance().getCount() > 0) {
                Camera2Proxy.getInstance().resetAndRelease();
            }
        } else if (action == IOtherFeature.Action.CUSTOM_NIGHT_VISION_SETTING_ITEM_CLICK) {
            // arg[0] must be an Integer; index 0 or 1 is auto or on. Width above 2560 in either
            // preview or record blocks those choices, so 2560 itself is allowed.
            int destIndex = (Integer) arg[0];
            if (destIndex == 1 || destIndex == 0) {// 打开或自动要判断当前分辨率是否大于2560
                if (mcu.getCameraParam().width > 2560 || mcu.getCameraParam().recordWidth > 2560) {
                    ToastUtils.showToast(mcu, mcu.getString(R.string.SwitchIrModeFailByResolution));
                    return true;
                }
            }
        }
        return IOtherFeature.super.interceptOtherAction(action, arg);
    }

    /**
     * 对于灯的操作，请尽量走此封装函数，如果有扩展灯的操作，请添加case
     */
    @Override
    public void openLED(int ledId, int mode) {
        // Mode 1 gives a steady colour. Any other mode flashes 800 ms off and 300 ms on. An ledId
        // outside 1 to 3 does nothing.
        switch (ledId) {
            case 1:
                // 红灯
                if (mode == 1) {
                    setLedColor(Color.RED, false);
                } else {// 闪烁
                    setFlash(Color.RED, 800, 300);
                }
                break;
            case 2:
                // 黄灯
                if (mode == 1) {
                    setLedColor(Color.YELLOW, false);
                } else {// 闪烁
                    setFlash(Color.YELLOW, 800, 300);
                }
                break;
            case 3:
                // 绿灯
                if (mode == 1) {
                    setLedColor(Color.GREEN, false);
                } else {// 闪烁
                    setFlash(Color.GREEN, 800, 300);
                }
                break;
        }
    }

    @Override
    public void closeLED(int ledId) {
        // ledId is ignored: every close sets the LED to transparent with isOpen false.
        setLedColor(Color.TRANSPARENT, false);
    }

    @Override
    public void openIRCUT() {
        openNightMode();
    }

    @Override
    public void closeIRCUT() {
        closeNightMode();
    }

    @Override
    public void openAutoIR() {
        openLightSensor();
    }

    @Override
    public void closeAutoIR() {
        closeLightSensor();
    }

    @Override
    public void exitAppCloseLed() {
        // Leaving the app only stops the auto IR loop. It does not change the LEDs or the current
        // IR state.
        closeLightSensor();
    }

    @Override
    public String getUniqueCode() {
        // Context.getSystemService(Class) exists from API 23, so older releases, and any error
        // from the manager, give "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return mContext.getSystemService(YftCommonApiManager.class).getImei();
            }catch (Exception e){
                Log.w(TAG, "getH5Imei error = ", e);
                return "";
            }
        }
        return "";
    }


    public void readBlueFlashToggle() {
        // Each call flips the state. The first call starts a magenta flash and the next one sends
        // it closed.
        isRedBlueFlash = !isRedBlueFlash;
        if (isRedBlueFlash) {
            setSignalStatus(Color.MAGENTA, true, true);
        } else {
            setSignalStatus(Color.MAGENTA, false, false);
        }
    }

    private void setSignalStatus(int color, boolean isFlash, boolean isOpen) {
        try {
            // Each service wrapper drops the call while unbound and logs a RemoteException instead
            // of throwing it, so callers never see binder failures.
            if (lovServiceManager != null) {
                lovServiceManager.setSignalStatus(color, isFlash, isOpen);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void setLedColor(int color, boolean isOpen) {
        try {
            if (lovServiceManager != null) {
                lovServiceManager.setLedColor(color, isOpen);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启灯光闪烁
     *
     * @param color  颜色
     * @param off_ms 关闭时间
     * @param on_ms  打开时间
     */
    private void setFlash(int color, int off_ms, int on_ms) {
        try {
            if (lovServiceManager != null) {
                lovServiceManager.setFlash(color, off_ms, on_ms);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启光感
     */
    public void openLightSensor() {
        // The method toggles: a call while off starts the loop and sets night-vision index 0, and
        // a call while on stops it.
        if (!isStartLightSensorOpen) {
            isStartLightSensorOpen = true;
            lightSensorGeneration++;
            // The first pass runs about one second later. arg1 carries the generation, so the loop
            // can tell whether a newer start has replaced it.
            handler.sendMessageDelayed(handler.obtainMessage(HANDLER_OPEN_LIGHT_SENSOR_THREAD, lightSensorGeneration, 0), LIGHT_SENSOR_FREQUENCY);
            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(0);
        } else {
            // On stop, the index follows the service's camera mode: mode 0, or no service, gives
            // 2, and any other mode gives 1. The IR state itself is left as it is.
            isStartLightSensorOpen = false;
            ILovServiceh5 service = lovServiceManager;
            try {
                if (service == null || service.getCameraMode() == 0) {
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                } else {
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // 通知界面刷新状态
        EventBusCustom.post(3208);
    }

    /**
     * 关闭光感
     */
    public void closeLightSensor() {
        if (isStartLightSensorOpen) {
            isStartLightSensorOpen = false;
        }
    }

    /**
     * 打开夜视红外
     */
    public void openNightMode() {
        Log.i(TAG, "openNightMode: " + (lovServiceManager != null));

        // Only camera 0 has an IR counterpart, so other cameras return before any state changes.
        if (mcu.getCameraIndex() != 0) {
            return;
        }

        if (mcu.getCameraParam().width > 2560 || mcu.getCameraParam().recordWidth > 2560) {
            // 分辨率大于2560时提示不支持切换
            long currentTimeMillis = System.currentTimeMillis();
            // A toast is shown at most once per 10 seconds. With a toast at t, calls at t+5000
            // stay silent and a call at t+10001 shows it again. This matters because the auto loop
            // can call here every second.
            if (currentTimeMillis - lastShowToastTime > 10000) {
                lastShowToastTime = currentTimeMillis;
                // Posted to the handler so the toast shows on the handler's thread even when the
                // executor loop calls this.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.showToast(mContext, mContext.getString(R.string.SwitchIrModeFailByResolution));
                    }
                });
            }
            return;
        }

        // The flag is set before the refresh, so the reopened camera sees IR state. The camera
        // refresh runs only on a real off-to-on change, which keeps repeated calls from the auto
        // loop from reopening the camera each second.
        if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            if (!isOpenIRcut) {
                isOpenIRcut = true;
                if (CameraHolder.getCameraHolder(mContext).getCount() > 0) {
                    CameraHolder.getCameraHolder(mContext).refreshCamera(3);
                    CameraHolder.getCameraHolder(mContext).setModeMono(true);
                }
            }
        } else {
            if (!isOpenIRcut) {
                isOpenIRcut = true;
                if (Camera2Proxy.getInstance().getCount() > 0) {
                    Camera2Proxy.getInstance().refreshCamera();
                    Camera2Proxy.getInstance().setModeMono(true);
                }
            }
        }
        // 通知UI修改IR
        EventBusCustom.post(3209, Boolean.FALSE);

        // Copied to a local so the null check and the calls use the same reference even if the
        // connection drops meanwhile. Unlike the camera refresh, brightness 8 and mode 1 are sent
        // on every call.
        ILovServiceh5 service = lovServiceManager;
        try {
            if (service != null) {
                service.setInfraredBrightness(8);
                service.setCameraMode(1);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭夜视红外
     */
    public void closeNightMode() {
        Log.i(TAG, "closeNightMode");
        // Mirrors openNightMode with no camera-index or resolution guard: camera index 2, colour
        // mode, then brightness 0 and mode 0 on the service.
        if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            if (isOpenIRcut) {
                isOpenIRcut = false;
                if (CameraHolder.getCameraHolder(mContext).getCount() > 0) {
                    CameraHolder.getCameraHolder(mContext).refreshCamera(2);
                    CameraHolder.getCameraHolder(mContext).setModeMono(false);
                }
            }
        } else {
            if (isOpenIRcut) {
                isOpenIRcut = false;
                if (Camera2Proxy.getInstance().getCount() > 0) {
                    Camera2Proxy.getInstance().refreshCamera();
                    Camera2Proxy.getInstance().setModeMono(false);
                }
            }
        }
        // 通知UI修改IR
        EventBusCustom.post(3209, Boolean.valueOf(true));

        ILovServiceh5 service = lovServiceManager;
        try {
            if (service != null) {
                service.setInfraredBrightness(0);
                service.setCameraMode(0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with no explicit Looper, so it uses the looper of the thread that constructs this
     * object.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            if (message.what == HANDLER_OPEN_LIGHT_SENSOR_THREAD) {
                // A message only starts the loop. If the flag was cleared or the generation
                // changed during the one-second delay, the loop condition fails at once and the
                // task ends.
                final int generation = message.arg1;

                executorService.execute(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on an executor thread until the flag is cleared by closeLightSensor
                        // or by a second openLightSensor call, or a newer start replaces it. Each
                        // pass sleeps LIGHT_SENSOR_FREQUENCY, so there is about one decision per second.
                        while (isStartLightSensorOpen && generation == lightSensorGeneration) {
                            // Six reads are taken per pass. Reads skipped for a missing service or
                            // lost to a RemoteException are not counted in readings.
                            int lightLevel = 0;
                            int readings = 0;
                            for (int i = 0; i < 6; i++) {
                                ILovServiceh5 service = lovServiceManager;
                                if (service == null) {
                                    continue;
                                }
                                try {
                                    lightLevel += service.getProximitySensorValue();
                                    readings++;
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Only the camera API currently in use counts, so an open Camera1 is
                            // ignored while the Camera2 setting is on.
                            boolean isCamera1Open = !mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mContext).getCount() > 0;
                            boolean isCamera2Open = mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() > 0;
                            boolean isLusidPreRecord = mcu.getCameraParam().width > 2560 || mcu.getCameraParam().recordWidth > 2560;// 是否大于2560分辨率
                            // Nothing is decided when no camera is open or every read failed,
                            // which also avoids dividing by zero. For example, three good reads
                            // summing 15 average to 5, which is at or below 6 and opens night
                            // mode.
                            if ((isCamera1Open || isCamera2Open) && readings > 0) {
                                // Up to six successful readings are averaged to smooth single spikes.
                                // For example, six readings summing to 42 give 7. With the default
                                // thresholds of 6 and 60, that value changes nothing.
                                lightLevel /= readings;
                                Log.d(TAG, "光感值：" + lightLevel);
                                if (lightLevel <= minLightValue) {
                                    openNightMode();
                                } else if (lightLevel > maxLightValue) {
                                    closeNightMode();
                                }
                            }
                            SystemClock.sleep(LIGHT_SENSOR_FREQUENCY);
                        }
                    }
                });
            }
            // Returning false lets the Handler's own handleMessage see the message too.
            return false;
        }
    });

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the handle makes every later LED and IR call a no-op until the service
            // connects again.
            lovServiceManager = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            lovServiceManager = ILovServiceh5.Stub.asInterface(service);
            // In launcher builds the service hides the home and menu keys as soon as it connects.
            if (BuildConfig.Launcher) {
                try {
                    lovServiceManager.setHideHomeKey(true);
                    lovServiceManager.setHideMenuKey(true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            BVLog.Info(BVLog.MessageType.ACTION, "H5 connect Result", lovServiceManager);
        }
    };

    /**
     * 启动设备管理 API服务
     */
    private void startApiService() {
        // Explicit component, so only the device-manager service package is bound.
        // BIND_AUTO_CREATE starts that service if it is not running.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.hech5.devicemanager", "com.hech5.devicemanager.DeviceManagerService"));
        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * True when the home-screen activity resolves to this app's own package.
     */
    private boolean isLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcherResolveInfo = mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String launcherPackageName = launcherResolveInfo.activityInfo.packageName;
        String currentPackageName = mContext.getPackageName();
        return currentPackageName.equals(launcherPackageName);
    }

    /**
     * Decides device support from Build.MODEL alone: eight listed models match, and any other
     * model returns false.
     */
    public static boolean isH5ZFY() {
        switch (Build.MODEL) {
            case "DSJ-HECH6A1":
            case "DSJ-T11":
            case "T12":
            case "DSJ-FLYV5A1":
            case "DSJ-KKST1A1":
            case "BM530":
            case "S960":
            case "MIW5150A":
                return true;
        }
        return false;
    }
}
