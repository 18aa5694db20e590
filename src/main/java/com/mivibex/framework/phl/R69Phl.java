/*
 * Device profile for the R69 model, which drives a single colored status LED and the flashlight
 * through DeviceManager. init() stores the application, its MPU companion and the DeviceManager,
 * sets the inherited feature fields, and pairs system actions with hardware key broadcasts in
 * mBcstEvents. The LED normally shows a battery color chosen by updateBatteryLight(). That method
 * runs at init, on CUSTOM_RECV_UNIT_BATTERY actions, and whenever the red or yellow LED is closed.
 * init() must run before any LED, battery or flashlight call, because those calls use
 * deviceManager, mcu and mpu.
 */
package com.mivibex.framework.phl;

import android.app.Activity;
import android.app.devicemanager.DeviceManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备层
 */
public class R69Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    private static final String TAG = "R69Phl";
    /**
     * Key broadcast actions; init() pairs each one with a SystemAction so a key press can be
     * turned into an app action.
     */
    private static final String BROAD_CAMERA="android.intent.action.PRESS_PIC_KEY"; //横排第一个红色按钮
    private static final String BROAD_CAMERA_LONG="android.intent.action.LONG_PRESS_PIC_KEY"; //横排第一个红色按钮-长按
    private static final String BROAD_CAMERA_LONG_CANCEL="android.intent.action.LONG_PRESS_PIC_KEY_CANCELED"; //横排第一个红色按钮-长按抬起
    private static final String BROAD_AUDIO="android.intent.action.PRESS_RECORD_KEY"; //横排第二个红色按钮
    private static final String BROAD_AUDIO_LONG="android.intent.action.LONG_PRESS_RECORD_KEY"; //横排第二个红色按钮-长按
    private static final String BROAD_VIDEO="android.intent.action.PRESS_VIDEO_KEY"; //横排第三个红色按钮
    private static final String BROAD_VIDEO_LONG="android.intent.action.LONG_PRESS_VIDEO_KEY"; //横排第三个红色按钮-长按

    /**
     * Null until init() runs; every LED and flashlight method calls it without a null check.
     */
    private DeviceManager deviceManager;
    private MCUApplication mcu;
    /**
     * Its shared data is checked in updateBatteryLight() so the LED is not changed while audio or
     * video is recording.
     */
    private MPUApplication mpu;

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive match on the reported model name.
        return Build.MODEL.equals("R69");
    }

    /***
     * 初始化函数容
     * @param mcuApplication
     */

    @Override
    public void init(Context mcuApplication) {
        // Casts the application context, so a context whose application is not an MCUApplication
        // throws ClassCastException here.
        mcu=(MCUApplication) mcuApplication.getApplicationContext();
        mpu= mcu.getMPUApplication();
        deviceManager = DeviceManager.getInstance();


        pttHdxEnable = true;
        displayScale = "4/3";//显示比例
        floatingFunction = false;//悬浮
        startActivity = 1; //default=0 else=1
        bSupportVideoMeeting = false;//不支持视频会议
        //一些系统广播事件对应的系统Action
        mBcstEvents = new ArrayList<>();
        // Long presses carry separate meanings: a long audio-key press maps to SOS, and a long
        // camera-key press and its release map to PTT start and end, so holding that key acts as
        // push-to-talk.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), BROAD_AUDIO));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), BROAD_AUDIO_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), BROAD_CAMERA));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), BROAD_CAMERA_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), BROAD_CAMERA_LONG_CANCEL));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), BROAD_VIDEO));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), BROAD_VIDEO_LONG));

        // Reads the battery level now so the LED shows the battery color as soon as the profile
        // starts.
        int battery = BVCommonUtils.getCurrentBatteryValue(mcu);
        updateBatteryLight(battery); //初始化下充电灯
    }

    @Override
    public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
        // Only photos from camera 0 with Camera2 in use are turned 180 degrees. Other cases
        // use the interface default.
        if (cameraId == 0 && useCamera2) {
            return 180;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraId, useCamera2);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... param) {
        // Flips FlashUtils.status, but the hardware toggle in openLED case 5 follows the device's
        // own flash status rather than this flag. Returning true marks the action as handled.
        if (action == ICameraFeature.Action.FLASH_ACTION) { //手电筒
            FlashUtils.status = !FlashUtils.status;
            openLED(5, 4);
            return true;
        }

        return ICameraFeature.super.interceptCameraAction(action, param);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defVal) {
        // Keys are compared by reference, so only this exact key constant matches; every other key
        // goes to the interface default.
        if (key == IOtherFeature.KEY_IS_NAME_BADGE_DEVICE) {
            return (T) Boolean.TRUE;
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defVal);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... param) {
        if (action == IOtherFeature.Action.CUSTOM_RECV_UNIT_BATTERY) {
            // Expects an Integer battery level in param[0]; an empty array or another type throws
            // here.
            int battery = (Integer)param[0];
            updateBatteryLight(battery);
            return true;
        }
        return IOtherFeature.super.interceptOtherAction(action, param);
    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void closeAutoIR() {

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

    @Override
    public void openLED(int lev, int sw) {
        // lev picks the color (1 red, 2 yellow, 3 green) and sw picks the mode: 1 is steady, using
        // 1 and 0 for the last two setFlash arguments, and 2 is blinking, using 1000 and 1000. Any
        // other sw, or any other lev except 5, does nothing.
        switch (lev) {
            case 1:
                if (sw == 1) { //亮度 红灯 开启长亮
                    deviceManager.setFlash(0xffff0000, 1, 0);
                } else if(sw == 2){ //亮度 红灯 开启闪烁
                    deviceManager.setFlash(0xffff0000, 1000, 1000);
                }
                break;
            case 2:
                if (sw == 1) { //亮度 黄灯 开启长亮
                    deviceManager.setFlash(0xffffff00, 1, 0);
                } else if(sw == 2){ //亮度 黄灯 开启闪烁
                    deviceManager.setFlash(0xffffff00, 1000, 1000);
                }

                break;
            case 3:
                if (sw == 1) { //亮度 绿灯 开启长亮
                    deviceManager.setFlash(0xff00ff00, 1, 0);
                } else if (sw == 2) { //亮度 绿灯 开启闪烁
                    deviceManager.setFlash(0xff00ff00, 1000, 1000);
                }
                break;
            case 5:
                // Reads the flash status twice and negates it both times, so the posted value and
                // the new hardware state are the same. For example, with the flash off it posts
                // true and then opens the flash. The event is posted before the switch is made.
                EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{!deviceManager.getFlashLightStatus()}));
                deviceManager.openFlash(!deviceManager.getFlashLightStatus());
                break;
        }
    }

    @Override
    public void closeLED(int lev) {
        // Closing red or yellow does not turn the LED off; it restores the battery color instead.
        // Closing green or any other value is ignored.
        switch(lev){
            case 1: //红色灯
            case 2: //关闭 黄色灯
                updateBatteryLight(BVCommonUtils.getCurrentBatteryValue(mcu));
                break;
            default:
                break;
        }
    }

    @Override
    public void closeIRCUT() {
    }

    @Override
    public void openIRCUT() {

    }

    @Override
    public void exitAppCloseLed() {

    }

    /**充电灯 显示规则
     * >30% 绿色短亮
     * 10%-30% 黄色短亮
     * <=10% 红色短亮
     */
    public void updateBatteryLight(int dianliangValue){
        // Recording audio or video leaves the LED as it is, so the battery color does not
        // overwrite it.
        if (mpu.getMpuShareDate().isRecord()||mpu.getMpuShareDate().isAudio()){ //录像或录音时不改变灯
        }else{
            // Thresholds: 31 and above is green, 11 to 30 is yellow, and 10 or less is red. For
            // example, 30 gives yellow and 10 gives red.
            if (dianliangValue>30) {
                deviceManager.setFlash(0xff00ff00, 1, 0);

            } else if (dianliangValue>10) {
                deviceManager.setFlash(0xffffff00, 1, 0);

            } else {
                deviceManager.setFlash(0xffff0000, 1, 0);

            }
        }
    }

    /***
     * 获取设备的ime码
     *
     * @return 成功返回ime string, 失败返回null
     */
    public static String getImei() {
        // Static, so it works without init(). Any exception is logged and null is returned.
        try {
            return DeviceManager.getInstance().getImei();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return null;
        }
    }
}
