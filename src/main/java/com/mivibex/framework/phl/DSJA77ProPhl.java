/*
 * Adapts the framework to the DSJ-A77Pro model, which it claims when Build.MODEL equals that
 * string. init sets the device flags, maps the model's key broadcasts to system actions and binds
 * the Yoyo service. Camera queries return fixed rotations and feature flags for certain camera
 * indices and fall back to the interface defaults for the rest. LED, flashlight and IR-cut
 * requests are carried out as broadcasts sent through the application object kept in mcu, so init
 * must run before them. Automatic IR-cut runs a polling thread that reads a value from the bound
 * service and switches IR-cut by threshold, sharing isIrOpen with the manual toggle.
 */
package com.mivibex.framework.phl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.android.yoyo.yoyointerface.IYoyoInterface;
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
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Answers both camera and other-device feature queries; each override handles only this model's
 * cases and passes every other key, index or action to the interface's default method.
 */
public class DSJA77ProPhl extends IPhl implements ICameraFeature, IOtherFeature {

    private final String TAG = "DSJA77ProPhl";
    /**
     * Each pair is the down and up broadcast of one hardware key; init maps only some of them,
     * mostly the down edge, to system actions.
     */
    public static final String FLASH_ACTION_DOWN = "com.android.VOLUME_DOWN.ACTION_DOWN";
    public static final String FLASH_ACTION_UP = "com.android.VOLUME_DOWN.ACTION_UP";
    public static final String PTT_ACTION_DOWN = "com.android.PTT.ACTION_DOWN";
    public static final String PTT_ACTION_UP = "com.android.PTT.ACTION_UP";
    private static final String RECORD_ACTION_DOWN = "com.android.KEYCODE_F1.ACTION_DOWN";
    private static final String RECORD_ACTION_UP = "com.android.KEYCODE_F1.ACTION_UP";
    private static final String MARK_ACTION_DOWN = "com.android.VOLUME_UP.ACTION_DOWN";
    private static final String MARK_ACTION_UP = "com.android.VOLUME_UP.ACTION_UP";
    private static final String SOS_ACTION_DOWN = "com.android.SOS.ACTION_DOWN";
    private static final String SOS_ACTION_UP = "com.android.SOS.ACTION_UP";
    private static final String AUDIO_ACTION_DOWN = "com.android.KEYCODE_F4.ACTION_DOWN";
    private static final String AUDIO_ACTION_UP = "com.android.KEYCODE_F4.ACTION_UP";
    private static final String VIDEO_ACTION_DOWN = "com.android.KEYCODE_F11.ACTION_DOWN";
    private static final String VIDEO_ACTION_UP = "com.android.KEYCODE_F11.ACTION_UP";
    private static final String SNAPSHOT_ACTION_DOWN = "com.android.KEYCODE_F5.ACTION_DOWN";
    private static final String SNAPSHOT_ACTION_UP = "com.android.KEYCODE_F5.ACTION_UP";
    /**
     * Stays null until init runs, and none of the methods that use it check for null.
     */
    private MCUApplication mcu;

    /**
     * 红灯
     */
    private final int LIGHT_RED = 1;
    /**
     * 绿灯
     */
    private final int LIGHT_GREEN = 2;
    /**
     * 蓝灯
     */
    private final int LIGHT_BLUE = 3;
    /**
     * 红灯闪烁
     */
    private final int LIGHT_RED_BREATH = 4;
    /**
     * 绿灯闪烁
     */
    private final int LIGHT_GREEN_BREATH = 6;
    /**
     * 蓝灯闪烁
     */
    private final int LIGHT_BLUE_BREATH = 5;
    /**
     * 红外控制广播
     */
    private static final String BROADCAST_INFRARED_OPEN = "com.android.infrared.open";
    /**
     * openIRCUT and closeIRCUT send these as bare intents with no extras.
     */
    private static final String BROADCAST_INFRARED_CLOSE = "com.android.infrared.close";
    private static final String BROADCAST_INFRARED_AUTO = "com.android.infrared.auto";
    /**
     * IRCUT是否打开
     */
    private boolean isIrOpen = false;
    /**
     * IRCUT自动是否打开
     */
    private volatile boolean isAutoIrOpen = false;
    /**
     * 自动IRCUT轮询线程代数
     */
    private volatile int autoIrGeneration = 0;
    /**
     * 雅柚服务
     */
    private IYoyoInterface iYoyoService = null;

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive match on the model string.
        return Build.MODEL.equals("DSJ-A77Pro");
    }

    @Override
    public void init(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
        useCamera2 = true;
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;

        /**产生广播事件*/
        mBcstEvents = new ArrayList<>();
        // Each entry pairs a system action with the broadcast that triggers it; one system action
        // may have several triggers, such as sys.record from both the F1 and F11 keys.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), RECORD_ACTION_DOWN));
        /**标记事件*/
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), MARK_ACTION_DOWN));
        // Both the down and the up edge of the flash key map to sys.customized, so the handler
        // sees press and release; the PTT pair below works the same way.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), FLASH_ACTION_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), FLASH_ACTION_UP));
        /**SOS事件*/
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_ACTION_DOWN));
        /**视频上传事件*/
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), SOS_ACTION_DOWN));
        /**PTT事件*/
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_ACTION_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_ACTION_UP));
        /**Audio事件*/
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_ACTION_DOWN));
        /**Snapshot事件*/
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), SNAPSHOT_ACTION_DOWN));
        /**Video事件*/
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_ACTION_DOWN));

        // Binding is asynchronous: iYoyoService stays null until onServiceConnected, and until
        // then sensor reads return an empty string.
        bindYoyoService();
    }

    @Override
    public int getCamera1Rotation(int camIndex) {
        if (camIndex == 1) {
            // Only camera 1 gets 270 under Camera1; other indices use the interface default.
            return 270;
        }
        return ICameraFeature.super.getCamera1Rotation(camIndex);
    }

    @Override
    public int getCamera2Rotation(int camIndex) {
        // Camera2 preview rotation is overridden for indices 1 and 4 only.
        if (camIndex == 1 || camIndex == 4) {
            return 90;
        }
        return ICameraFeature.super.getCamera2Rotation(camIndex);
    }

    @Override
    public int getDefaultCameraRenderRotation(int camIndex) {
        if (camIndex == 1 || camIndex == 4) {
            // Indices 1 and 4 render with no extra rotation; they are the same indices rotated by
            // 90 under Camera2.
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(camIndex);
    }

    @Override
    public int getCameraPhotoRotation(int camIndex, boolean useCamera2) {
        // With Camera2, index 0 gives 270 and index 1 gives 180. With Camera1, index 1 gives 270.
        // All others use the interface default.
        if (useCamera2) {
            if (camIndex == 0) {
                return 270;
            } else if (camIndex == 1) {
                return 180;
            }
        } else {
            if (camIndex == 1) {
                return 270;
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(camIndex, useCamera2);
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Flags answered here are either fixed or conditional; when a conditional one fails, such
        // as mirror with the current camera not 1, control falls through to the interface default
        // with the caller's defaultValue. The unchecked casts hold only while each key's type
        // matches: Boolean for flags, Integer for the ZBar orientation.
        if (key == ICameraFeature.KEY_CAM2_HAS_SURFACE_COUNT_LIMIT) {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_CAM2_NEED_REMOVE_SURFACE) {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_MIRROR) {
            if (mcu.getCameraIndex() == 1) {
                return (T) Boolean.TRUE;
            }
        } else if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
            if (PhlMgr.getInst().isOpenColorEffect()) {
                return (T) Boolean.TRUE;
            }
        } else if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_HAS_AF_CAMERA) {
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                return (T) Boolean.TRUE;
            }
        } else if (key == ICameraFeature.KEY_CAM2_ALLOW_SUPPORT_2K) {
            return (T) Boolean.FALSE;
        } else if (key == ICameraFeature.KEY_ONLY_CAMERA1_NOT_SUPPORT_AF) {
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... params) {
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            // FlashUtils.status is shared static state, so each FLASH_ACTION flips it; from false
            // the first call turns the light on and the next turns it off. Returning true marks
            // the action as handled here.
            FlashUtils.status = !FlashUtils.status;
            setFlashLight(FlashUtils.status);
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, params);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if (key == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME) {
            // The value 1000 is returned for this key; every other key uses the default.
            return (T) Integer.valueOf(1000);
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean isInterceptSystemKeyFunction(MPUApplication application, KeyEvent event) {
        // Both volume keys are claimed for any event on them, down or up, whatever the application
        // state.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return IOtherFeature.super.isInterceptSystemKeyFunction(application, event);
    }

    @Override
    public void openLED(int led, int color) {
        // Only these led and color pairs act; any other pair is ignored. For example openLED(1, 2)
        // sends lightColor 4 with lightStatus 1.
        switch (led) {
            case 1:
                if (color == 2) {
                    setLight(LIGHT_RED_BREATH, 1);
                }
                break;
            case 2:
                if (color == 2) {
                    setLight(LIGHT_BLUE_BREATH, 1);
                }
                break;
            case 3:
                if (color == 1) {
                    setLight(LIGHT_GREEN, 1);
                }
                break;
            case 5:
                if (color == 4) {
                    FlashUtils.getInstance(mcu).setFlashModel();
                }
                break;
            case 7:
                if (color == 4) {
                    // While automatic mode runs, the manual toggle does nothing, so it cannot
                    // fight the polling thread.
                    if (isAutoIrOpen) {
                        return;
                    }
                    if (isIrOpen) {
                        closeIRCUT();
                        // Night vision index 2 is stored after closing and 1 after opening, then
                        // event 3208 is posted so listeners can refresh.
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

    @Override
    public void closeLED(int led) {
        // Turns off the same light codes openLED turns on; leds 5 and 7 have no close case here.
        switch (led) {
            case 1:
                setLight(LIGHT_RED_BREATH, 0);
                break;
            case 2:
                setLight(LIGHT_BLUE_BREATH, 0);
                break;
            case 3:
                setLight(LIGHT_GREEN, 0);
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // The flag is set before the broadcast, and the color effect is switched along with the
        // IR-cut state.
        isIrOpen = true;
        sendBroadcast(BROADCAST_INFRARED_OPEN);
        PhlMgr.getInst().chooseColorEffect(mcu, true);
    }

    @Override
    public void closeIRCUT() {
        isIrOpen = false;
        sendBroadcast(BROADCAST_INFRARED_CLOSE);
        PhlMgr.getInst().chooseColorEffect(mcu, false);
    }

    @Override
    public void openAutoIR() {
        // The guard stops a second thread while one is running; after a close and reopen, the
        // generation counter in controlAutoIr makes the old thread exit at its next check even
        // though the flag is true again.
        if (!isAutoIrOpen) {
            isAutoIrOpen = true;
            controlAutoIr();
        }
    }

    @Override
    public void closeAutoIR() {
        // Only clears the flag: the thread exits after its current sleep of up to 2000 ms, and
        // IR-cut keeps whatever state it last had.
        isAutoIrOpen = false;
    }

    @Override
    public String getUniqueCode() {
        // Slot 0 IMEI, which is an empty string when getImei cannot read it.
        return getImei(mcu, 0);
    }

    @Override
    public void exitAppCloseLed() {

    }

    /**
     * 设置灯
     */
    private void setLight(int color, int status) {
        // lightStatus 1 turns the light on and 0 turns it off; setLight is the only path for the
        // colored lights.
        Intent intent = new Intent();
        intent.setAction("yaoyou.cmccpoc.light.changed");
        intent.putExtra("lightColor", color);
        intent.putExtra("lightStatus", status);
        mcu.sendBroadcast(intent);
    }

    /**
     * 发送广播
     */
    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        mcu.sendBroadcast(intent);
    }

    /**
     * 设置手电筒
     */
    public void setFlashLight(boolean on) {
        Intent intent = new Intent("android.intent.action.flash_light");
        // The receiver gets the state as an int extra, 1 or 0, while EventBus listeners get
        // message 3141 carrying the boolean.
        intent.putExtra("on", (on ? 1 : 0));
        mcu.sendBroadcast(intent);
        EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{on}));
    }

    /**
     * 获取IMEI
     */
    public String getImei(Context context, int slotId) {
        // Stays empty below API 23, where getDeviceId(int) does not exist, and when the call
        // throws, for instance a SecurityException without phone permission.
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei = telephonyManager.getDeviceId(slotId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 获取设备SN
     */
    public String getSn() {
        // Not used by getUniqueCode, which returns the IMEI.
        return Build.SERIAL;
    }

    /**
     * 绑定Yoyo服务
     */
    private void bindYoyoService() {
        Intent intent = new Intent();
        // Explicit component by package and class name; BIND_AUTO_CREATE starts the service if it
        // is not running.
        intent.setClassName("com.android.yoyo.yoyoservice",
                "com.android.yoyo.yoyoservice.YoyoInterfaceService");
        mcu.bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * 获取光线感应器的值
     */
    private String getProximitySensorValue() {
        // A local copy keeps the reference fixed if onServiceDisconnected clears the field between
        // the null check and the call.
        IYoyoInterface service = iYoyoService;
        String result = "";
        if (service != null) {
            try {
                // Asks for the luminate function with an empty argument; on RemoteException the
                // empty result makes the poller wait 2000 ms and retry.
                result = service.getFunctionValue("luminate", "");
            } catch (RemoteException e) {
                Log.e(TAG, "getProximitySensorValue error", e);
            }
        }
        return result;
    }

    /**
     * Yoyo服务连接
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the binder in the AIDL proxy; the field is cleared again when the service
            // disconnects.
            iYoyoService = IYoyoInterface.Stub
                    .asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            iYoyoService = null;
        }
    };

    /**
     * 控制IRCUT
     */
    private void controlAutoIr() {
        // Polls on a background thread until closeAutoIR clears isAutoIrOpen or a newer polling
        // thread replaces it. It waits 2000 ms while no camera is open or no sensor value is
        // available, and 500 ms between readings otherwise.
        final int generation = ++autoIrGeneration;
        new Thread(() -> {
            while (isAutoIrOpen && generation == autoIrGeneration) {
                // Checks whichever camera API is in use, so the sensor is read only while that API
                // reports a count above zero.
                if ((mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() <= 0) || (!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mcu).getCount() <= 0)) {
                    SystemClock.sleep(2000);
                    continue;
                }
                String proximityValue = getProximitySensorValue();
                if (TextUtils.isEmpty(proximityValue)) {
                    SystemClock.sleep(2000);
                    continue;
                }
                int value = Integer.parseInt(proximityValue);
                // Thresholds give hysteresis: 11 or less opens, 20 or more closes, and 12 to 19
                // keeps the current state. Readings 10, 15, 22 open IR-cut, leave it open, then
                // close it.
                if (value <= 11 && !isIrOpen) {
                    openIRCUT();
                } else if (value >= 20 && isIrOpen) {
                    closeIRCUT();
                }
                SystemClock.sleep(500);
            }
        }).start();
    }
}
