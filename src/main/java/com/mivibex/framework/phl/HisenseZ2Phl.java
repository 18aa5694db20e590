/*
 * Adapts the app to two device models by answering platform queries and driving the indicator,
 * flash and infrared lights through sysfs brightness files. init must run first: it stores the
 * context and application that the light methods use, and it fills the broadcast-to-action and
 * key-to-action lists that the base class exposes. The feature getters return fixed answers for a
 * few keys and pass every other key to the interface defaults. ledControl and irCutControl share
 * the static IRCUT_STATUS flag, which lets the infrared case toggle instead of taking an explicit
 * on/off value.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusCustom;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Z2 设备平台相关
 */
public class HisenseZ2Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    private static final String TAG = "HisenseZ2Phl";

    private Context context;
    private MCUApplication mcu;
    /**
     * True only when Build.MODEL exactly equals one of the two model strings; isMatchDevice uses
     * this to claim the device.
     */
    public static boolean isZ2() {
        return Build.MODEL.equals("DSJ-HISZ2A1") || Build.MODEL.equals("WZ120");
    }

    @Override
    public boolean isMatchDevice() {return isZ2();}

    private static final String RED_LED_DEV = "/sys/class/leds/red/brightness";
    private static final String YELLOW_LED_DEV = "/sys/class/leds/yellow/brightness";
    private static final String GREEN_LED_DEV = "/sys/class/leds/green/brightness";
    private static final String FLASHLIGHT_FILE = "/sys/class/leds/flashled/brightness";

    private static final byte[] LIGHT_OFF = {0x30};
    /**
     * Written as the decimal text "255", not as a single raw byte.
     */
    private static final byte[] LIGHT_ON = String.valueOf(255).getBytes();

    private static final String IRCUT_DEV_FILE = "/sys/class/leds/ir_laser/brightness";
    private static final byte[] IRCUT_OFF = String.valueOf(60).getBytes();
    private static final byte[] IRCUT_ON = String.valueOf(61).getBytes();
    private static final byte[] IRCUT_OFF2 = String.valueOf(20).getBytes();
    private static final byte[] IRCUT_ON2 = String.valueOf(21).getBytes();
    /**
     * Static, so every instance shares it; it holds the last state written by irCutControl and
     * starts false, so the first infrared toggle turns the light on.
     */
    private static boolean IRCUT_STATUS = false;

    private static final String ACTION_BROAD_HISENSE_Z2_VIDEO_DOWN = "android.intent.action.ACTION_VIDEO_UP";   //视频录像
    private static final String ACTION_BROAD_HISENSE_Z2_AUDIO_DOWN = "android.intent.action.ACTION_RECORD_UP";   //录音
    private static final String ACTION_BROAD_HISENSE_Z2_PHOTO_DOWN = "android.intent.action.ACTION_CAMERA_UP";   //拍照
    private static final String ACTION_BROAD_HISENSE_Z2_SOS_DOWN = "android.intent.action.ACTION_SOS_DOWN";
    private static final String ACTION_BROAD_HISENSE_Z2_SOS_LONGPRESS = "android.intent.action.ACTION_SOS_LONG_PRESS";
    private static final String ACTION_BROAD_HISENSE_Z2_PTT_DOWN = "android.intent.action.ACTION_PTTKEY_DOWN";
    private static final String ACTION_BROAD_HISENSE_Z2_PTT_UP = "android.intent.action.ACTION_PTTKEY_UP";
    private static final String ACTION_BROAD_HISENSE_Z2_LASER_DOWN = "android.intent.action.ACTION_LASER_DOWN";
    private static final String ACTION_BROAD_HISENSE_Z2_LASER_UP = "android.intent.action.ACTION_LASER_UP";
    private static final String ACTION_BROAD_HISENSE_Z2_LASER_LONGPRESS = "android.intent.action.ACTION_LASER_LONG_PRESS";

    /**
     * Must be called before any LED or IRCUT method, because those read context and mcu.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        this.mcu = (MCUApplication) context.getApplicationContext();

        pttHdxEnable = true;
        displayScale="4/3";
        floatingFunction=false;
        startActivity=1;    //设置启动界面
        // Both lists are replaced on each call, so calling init again does not duplicate entries.
        mBcstEvents = new ArrayList<>();
        mKeyEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), ACTION_BROAD_HISENSE_Z2_VIDEO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), ACTION_BROAD_HISENSE_Z2_AUDIO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), ACTION_BROAD_HISENSE_Z2_PHOTO_DOWN));

        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), ACTION_BROAD_HISENSE_Z2_SOS_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), ACTION_BROAD_HISENSE_Z2_SOS_LONGPRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), ACTION_BROAD_HISENSE_Z2_PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), ACTION_BROAD_HISENSE_Z2_PTT_UP));

        // 按键 351 切换夜视红外灯
        mKeyEvents.add(new PhlKeyEvent(351, 3, new SystemAction("sys.led.control", new PhlLedParams(7, 1))));
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraId){
        // Camera id 1 is rendered upside down (180); every other id gets the interface default.
        if(cameraId == 1){
            return 180;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraId);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue){
        // Keys are compared by reference, so only these exact constants match; any other key falls
        // through to the default value.
        if(key == ICameraFeature.KEY_NEED_WATCHDOG) return (T)Boolean.TRUE;
        if(key == ICameraFeature.KEY_FOCUS_SUPPORTED) return (T)Boolean.FALSE;
        if(key == ICameraFeature.KEY_CAM1_PHOTO_USE_MCU_PARAM_SIZE) return (T)Boolean.TRUE;

        if(key== ICameraFeature.KEY_SUPPORT_IRCUT) return (T)Boolean.TRUE;
        if(key==ICameraFeature.KEY_SUPPORT_AUTO_IRCUT)return (T)Boolean.TRUE;

        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue){
        if(key == IUIFeature.VideoPreviewActivity_onResume_Orientation_Landscape) return (T)Boolean.TRUE;
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue){
        // Only the WZ120 model reports this flag; the other model gets the default.
        if(key == IOtherFeature.KEY_CANNOT_RECEIVE_ACTION_MEDIA_SHARED && Build.MODEL.equals("WZ120")) return (T)Boolean.TRUE;
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    /**
     * 开启LED灯
     */
    @Override
    public void openLED(int id,int value) {
        // For id 7 the true flag has no effect, since ledControl toggles the infrared light from
        // IRCUT_STATUS.
        ledControl(id,true);
    }

    /*
    * 关闭LED灯
    * */
    @Override
    public void closeLED(int id) {
       ledControl(id,false);
    }

    /*
   * 开启IRCUT
   * */
    @Override
    public void openIRCUT() {
        irCutControl(true);
    }

    /*
  * 关闭IRCUT
  * */
    @Override
    public void closeIRCUT() {
        irCutControl(false);
    }

    /*
  * 自动IRCUT
  * */
    @Override
    public void openAutoIR() {
        // Looks up the shared CSensor unit by class name and hands it the light-sensor settings;
        // closeAutoIR removes the same listener.
        CSensor sensorInstance = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        sensorInstance.registerLightSensor(2, 15, 5);
    }
    @Override
    public void closeAutoIR() {
        CSensor sensorInstance = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        sensorInstance.unregisterLightListener();
    }

    @Override
    public void exitAppCloseLed() {

    }

    /**
     * 指示灯
     * @param type 指示灯类型
     * @param flag true 亮 false 灭
     */
    private  void ledControl(int type,boolean flag) {
        // An empty path means no file is written; this covers id 7 and any unknown id.
        String path="";
        switch (type){
            case 1:  //红灯
                path=RED_LED_DEV;
                break;
            case 2:
                path=YELLOW_LED_DEV;
                break;
            case 3:   //绿灯
                path=GREEN_LED_DEV;
                break;
            case 4:  //闪光灯
                path=FLASHLIGHT_FILE;
                break;
            case 7:   //红外灯
                // A night-vision index of 0 blocks manual switching and shows a toast. Otherwise,
                // with IRCUT_STATUS false the light goes on and the index becomes 1; on the next
                // call it goes off and the index becomes 2.
                if(mcu.getMPUApplication().getMpuShareDate().getNightVisionIndex()!= 0){
                    if(IRCUT_STATUS){
                        irCutControl(false);
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                    }else {
                        irCutControl(true);
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                    }
                    // Posted after either branch so that listeners can refresh their infrared
                    // state.
                    EventBusCustom.post(3208);
                }else {
                    ToastUtils.showToast(context,context.getString(R.string.switchIRFailByAutoIRMode));
                }
                break;
            default:
                break;
        }
        try {
            // This return sits inside the try, so the infrared case and unknown ids leave without
            // touching any file.
            if(TextUtils.isEmpty(path)){
                return;
            }
            // The stream is closed by try-with-resources; a missing file or a denied write ends up
            // in the catch and is only logged.
            try (FileOutputStream fos = new FileOutputStream(path)) {
                if (flag){
                    fos.write(LIGHT_ON);
                }else{
                    fos.write(LIGHT_OFF);
                }
            }
        } catch (Exception localException) {
            Log.e(TAG, localException.toString());
        }
    }
    /**
     * Writes the IRCUT_ON2 or IRCUT_OFF2 value to the infrared brightness file, then records the
     * state and switches the color effect. If the open or the write throws, neither the status nor
     * the effect changes.
     */
    private void irCutControl(boolean flag){
        try (FileOutputStream fos = new FileOutputStream(IRCUT_DEV_FILE)) {
            if (flag){
                fos.write(IRCUT_ON2);
                IRCUT_STATUS=true;
                PhlMgr.getInst().chooseColorEffect(context,true);
            }else{
                fos.write(IRCUT_OFF2);
                IRCUT_STATUS=false;
                PhlMgr.getInst().chooseColorEffect(context,false);
            }
        } catch (Exception localException) {
            Log.e(TAG, localException.toString());
        }
    }

    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
        // Login items use size 16 and every other type uses 18; a null type throws here, because
        // equals is called on it.
        if(type.equals(SixPalaceItem.Type.LOGIN)){
            return 16;
        }else{
            return 18;
        }
    }
}
