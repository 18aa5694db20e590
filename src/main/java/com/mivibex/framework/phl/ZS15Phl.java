/*
 * Adapts the peripheral layer to devices reporting model Y803S or ZS15. init registers broadcast
 * actions for PTT and four function keys. The camera hooks correct rotation for camera index 1 and
 * photo rotation, and the flash action is turned into a broadcast toggle. LEDs, the flashlight and
 * the infrared cut filter are all driven by broadcasts sent through the application context.
 * Shared state lives in ircutFlag, the auto-IR receiver field and the static FlashUtils.status.
 * init must run first, because every broadcast and the night-vision update go through mcu and mpu.
 */
package com.mivibex.framework.phl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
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
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ZS15Phl extends IPhl implements ICameraFeature,IOtherFeature {
    private static final String BROAD_CLOSE_IR = "close_mono_mode";
    private static final String BROAD_OPEN_IR = "open_mono_mode";
    private static final String TAG = "ZS15Phl";

    /**
     * Static, so other code can check the model without an instance. Only these two exact model
     * strings match.
     */
    public static boolean isY803S() {
        return Build.MODEL.equals("Y803S") || Build.MODEL.equals("ZS15");
    }

    @Override
    public boolean isMatchDevice() {
        return isY803S();
    }

    /**
     * 监听音量键
     */
    private static final String BROAD_VOLUME_DOWN_DOWN = "com.android.VOLUME_DOWN.ACTION_DOWN";
    private static final String BROAD_VOLUME_DOWN_UP = "com.android.VOLUME_DOWN.ACTION_UP";
    private static final String BROAD_VOLUME_UP_DOWN = "com.android.VOLUME_UP.ACTION_DOWN";
    private static final String BROAD_VOLUME_UP_UP = "com.android.VOLUME_UP.ACTION_UP";
    private static final String BROAD_PTT_DOWN = "com.android.PTT.ACTION_DOWN";
    private static final String BROAD_PTT_UP = "com.android.PTT.ACTION_UP";

    /**
     * Each function key has a DOWN and an UP action, and these are public so other classes can
     * compare incoming actions against them.
     */
    public static final String BROAD_RECORD_DOWN = "com.android.KEYCODE_F1.ACTION_DOWN";
    public static final String BROAD_RECORD_UP = "com.android.KEYCODE_F1.ACTION_UP";
    public static final String BROAD_SOS_DOWN = "com.android.SOS.ACTION_DOWN";
    public static final String BROAD_SOS_UP = "com.android.SOS.ACTION_UP";
    public static final String BROAD_AUDIO_DOWN = "com.android.KEYCODE_F4.ACTION_DOWN";
    public static final String BROAD_AUDIO_UP = "com.android.KEYCODE_F4.ACTION_UP";
    public static final String BROAD_CAMERA_DOWN = "com.android.KEYCODE_F5.ACTION_DOWN";
    public static final String BROAD_CAMERA_UP = "com.android.KEYCODE_F5.ACTION_UP";



    private MCUApplication mcu;
    private MPUApplication mpu;

    @Override
    public void init(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        pttHdxEnable = true;
        displayScale = "4/3";//显示比例
        floatingFunction = false;//显示浮动按键

        //启动后进入界面
        startActivity = 1;

        // Only broadcast events are registered on this model; no raw key-code entries are added in
        // this method.
        mBcstEvents = new ArrayList<PhlBcstEvent>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), BROAD_PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), BROAD_PTT_UP));

        // All eight function-key broadcasts map to the same sys.customized action. The broadcast
        // action string is therefore what separates the keys and their down and up edges.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_RECORD_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_RECORD_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_SOS_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_SOS_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_AUDIO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_AUDIO_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_CAMERA_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_CAMERA_UP));
    }

    /**
     * Camera1 rotation for camera index 1 is 270. Every other index falls back to the interface
     * default.
     */
    @Override
    public int getCamera1Rotation(int cameraIndex) {
        if (cameraIndex == 1) {
            return 270;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    /**
     * For the same camera index 1, Camera2 uses 90 while Camera1 uses 270, so the two APIs need
     * different corrections.
     */
    @Override
    public int getCamera2Rotation(int cameraIndex) {
        if (cameraIndex == 1) {
            return 90;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraIndex);
    }

    /**
     * Camera index 1 renders with no rotation. Other indices keep the default.
     */
    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        if(cameraIndex==1){
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }
    @Override
    public int getCameraPhotoRotation(int cameraIndex,boolean useCamera2) {
        // With Camera2, camera 0 gives 270 and camera 1 gives 180. With Camera1 only camera 1
        // changes, to 270, and camera 0 keeps the default.
        if (useCamera2) {
            if (cameraIndex == 0) {
                return 270;
            } else if (cameraIndex == 1) {
                return 180;
            }
        } else {
            if (cameraIndex == 1) {
                return 270;
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex,useCamera2);
    }

    /**
     * All three matched keys report true. Keys are compared by reference, and defaultValue is
     * ignored for them.
     */
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key,T defaultValue){
        if(key==KEY_CUSTOM_INITIR_1){        //用未适配广播的自定义红外模式
            return (T)Boolean.TRUE;
        }else if(key==ICameraFeature.KEY_SUPPORT_IRCUT){  //支持硬件IRCUT
            return (T)Boolean.TRUE;
        }else if(key==ICameraFeature.KEY_SUPPORT_AUTO_IRCUT){ //支持硬件自动红外
            return (T)Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key,defaultValue);
    }

    /**
     * The flash action flips the shared static FlashUtils.status and sends the new state as a
     * broadcast. For example, false becomes true, and switchLight(true) sends on=1. It returns
     * true for this action; other actions go to the interface default.
     */
    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action,Object... args){
        if(action==ICameraFeature.Action.FLASH_ACTION){
            FlashUtils.status = !FlashUtils.status;
            switchLight(FlashUtils.status);
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action,args);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        // The power-on event delay key returns 1000 instead of the caller's default.
        if(key==IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME){
            return (T)Integer.valueOf(1000);
        }
        return IOtherFeature.super.getOtherGlobalFeature(key,defaultValue);
    }

    /**
     * Non-null only while auto IR is active, meaning between openAutoIR and closeAutoIR.
     */
    private MyBroadcastReceiver receiver;
    /**
     * type selects the colour: 1 is red, 3 is green and 8 is blue. index 1 lights it steady and 2
     * makes it breathe; any other index does nothing. Types 5 and 7 act only when index is 4.
     */
    @Override
    public void openLED(int type, int index) {
        switch (type) {
            case 1:
                if (index == 1) {
                    setLight(LIGHT_RED, LIGHT_STATE_OPEN);
                } else if (index == 2) {
                    setLight(LIGHT_RED_BREATH, LIGHT_STATE_OPEN);
                }
                break;
            case 3:
                if (index == 1) {
                    setLight(LIGHT_GREEN, LIGHT_STATE_OPEN);
                } else if (index == 2) {
                    setLight(LIGHT_GREEN_BREATH, LIGHT_STATE_OPEN);
                }
                break;
            case 8:
                if (index == 1) {
                    setLight(LIGHT_BLUE, LIGHT_STATE_OPEN);
                } else if (index == 2) {
                    setLight(LIGHT_BLUE_BREATH, LIGHT_STATE_OPEN);
                }
                break;
            case 5://闪光灯
                if (index == 4) {
                    FlashUtils.getInstance(mcu).setFlashModel();
                }
                break;
            case 7:
                if (index == 4) {
                    // This toggles IR cut from its current state. Once ircutFlag is set by open or
                    // close, the night-vision index becomes 1 when IR cut is on and 2 when it is
                    // off. For example, off leads to openIRCUT, the flag becomes true, and the
                    // index is set to 1. The 3208 post comes after the index is stored.
                    if (ircutFlag) {
                        closeIRCUT();
                    } else {
                        openIRCUT();
                    }
                    mpu.getMpuShareDate().setNightVisionIndex(ircutFlag ? 1 : 2);
                    EventBusCustom.post(3208);//更新view
                }
                break;
            default:
                break;
        }
    }

    /**
     * These are the lightColor values that setLight broadcasts. The breathing variants, 4 to 6,
     * follow the steady colours 1 to 3 in the same order.
     */
    private static final int LIGHT_GREEN = 0x02;
    private static final int LIGHT_RED = 0x01;
    private static final int LIGHT_BLUE = 0x03;
    private static final int LIGHT_RED_BREATH = 0x04;
    private static final int LIGHT_GREEN_BREATH = 0x05;
    private static final int LIGHT_BLUE_BREATH = 0x06;
    private static final int LIGHT_STATE_CLOSE = 0;
    private static final int LIGHT_STATE_OPEN = 1;

    /**
     * Both the steady and breathing variants are switched off, since openLED may have lit either
     * one. Types other than 1, 3 and 8 are ignored.
     */
    @Override
    public void closeLED(int type) {
        switch (type) {
            case 1:
                setLight(LIGHT_RED, LIGHT_STATE_CLOSE);
                setLight(LIGHT_RED_BREATH, LIGHT_STATE_CLOSE);
                break;
            case 3:
                setLight(LIGHT_GREEN, LIGHT_STATE_CLOSE);
                setLight(LIGHT_GREEN_BREATH, LIGHT_STATE_CLOSE);
                break;
            case 8:
                setLight(LIGHT_BLUE, LIGHT_STATE_CLOSE);
                setLight(LIGHT_BLUE_BREATH, LIGHT_STATE_CLOSE);
                break;
            default:
                break;
        }
    }

    /**
     * The flag is set before the broadcast. Both the Camera2 proxy and the Camera1 holder are
     * switched to mono, so the image matches whichever camera API is in use.
     */
    @Override
    public void openIRCUT() {
        ircutFlag=true;
        mcu.sendBroadcast(new Intent("com.android.infrared.open"));
        Camera2Proxy.getInstance().setModeMono(true);
        CameraHolder.getCameraHolder(mcu).setModeMono(true);
        Log.d(TAG, "open ir");
    }

    /**
     * Mirrors openIRCUT: it clears the flag, broadcasts the close action, and turns mono off on
     * both camera paths.
     */
    @Override
    public void closeIRCUT() {
        ircutFlag=false;
        mcu.sendBroadcast(new Intent("com.android.infrared.close"));
        Camera2Proxy.getInstance().setModeMono(false);
        CameraHolder.getCameraHolder(mcu).setModeMono(false);
        Log.d(TAG, "close ir");
    }

    /**
     * True while IR cut mode is on. It is written by openIRCUT, closeIRCUT and the receiver, and
     * read by the type 7 toggle in openLED.
     */
    private boolean ircutFlag=false;
    @Override
    public void openAutoIR() {
        // The null check keeps the receiver registered only once even if openAutoIR is called
        // repeatedly. The auto broadcast is still sent on every call.
        if (receiver == null) {
            receiver = new MyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROAD_OPEN_IR);
            intentFilter.addAction(BROAD_CLOSE_IR);
            mcu.registerReceiver(receiver, intentFilter);
        }
        mcu.sendBroadcast(new Intent("com.android.infrared.auto"));
        Log.d(TAG, "open ir auto");
    }

    @Override
    public void closeAutoIR() {
        // Unregistering and clearing the field lets the next openAutoIR register afresh. The
        // closeIRCUT call that follows forces the filter off and sends the close broadcast.
        if (receiver != null) {
            mcu.unregisterReceiver(receiver);
            receiver = null;
        }
        closeIRCUT();
    }

    /**
     * Copies the device's day/night switch into ircutFlag and the camera mono mode. It sends no
     * infrared broadcast of its own.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // 检测日夜切换广播
            if (action.equals(BROAD_OPEN_IR)) {
                ircutFlag = true;
                Camera2Proxy.getInstance().setModeMono(true);
                CameraHolder.getCameraHolder(mcu).setModeMono(true);
            } else {
                ircutFlag = false;
                Camera2Proxy.getInstance().setModeMono(false);
                CameraHolder.getCameraHolder(mcu).setModeMono(false);
            }
        }
    }

    private static final String NODE_ALS_VALUE = "/sys/class/power_supply/sc27xx-fgu/als_adc_vol";


    //获取唯一号
    @Override
    public String getUniqueCode() {
        // Reads slot 0 on M and later and returns the empty string below M. Any exception is
        // caught and leaves the empty string in place, including a null TelephonyManager reaching
        // getDeviceId.
        String deviceid = "";
        try {
            TelephonyManager tm = (TelephonyManager) mcu.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deviceid = tm.getDeviceId(0);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return deviceid;
    }

    /**
     * Each call sends one broadcast for one colour and state. That is why closeLED sends two calls
     * per colour.
     */
    public void setLight(int lightColor, int staues) {
        Intent intent = new Intent();
        //标识灯变化监听广播
        intent.setAction("yaoyou.cmccpoc.light.changed");
        intent.putExtra("lightColor", lightColor);//1：红灯，2：绿灯，3：蓝灯
        intent.putExtra("lightStatus", staues);//0:关，1：开
        mcu.sendBroadcast(intent);
    }

    /**
     * Sends on as 1 or 0 and also posts EventBus message 3141 carrying isOpen, so listeners inside
     * the app learn the new state.
     */
    public void switchLight(boolean isOpen) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.flash_light");
        intent.putExtra("on", isOpen ? 1 : 0);
        mcu.sendBroadcast(intent);
        EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{isOpen}));
    }

    /**
     * Works like getUniqueCode, but the caller supplies the context and the slot index.
     */
    public String getImei(Context context, int slotIdx) {
        String deviceid = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deviceid = tm.getDeviceId(slotIdx);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return deviceid;
    }

    /**
     * Returns Build.SERIAL directly, with no fallback.
     */
    public String getSn() {
        return android.os.Build.SERIAL;
    }

    /**
     * Does nothing on this model.
     */
    @Override
    public void exitAppCloseLed() {

    }

}
