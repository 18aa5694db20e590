/*
 * Adapts the shared camera, UI and other-feature hooks to one device model, matched by an exact
 * Build.MODEL string. init overwrites shared static defaults inherited from IPhl and registers
 * three key broadcast actions, each paired with the same system action. The get*GlobalFeature
 * methods answer chosen keys with fixed values and pass every other key to the interface defaults.
 * The intercept methods take over camera orientation, the auth fingerprint, storage paths and
 * sensor handling. Light sensor events switch the infrared lamp through openIRCUT and closeIRCUT,
 * and accelerometer events flip camera parameters through setOrientation; both reach app state
 * through the MCUApplication saved in init, so init must run first.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.os.Build;
import android.view.Menu;

import com.meige.autosdk.led.LedServiceManager;
import com.meige.autosdk.user.UserSettingManager;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.MCUPath;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.R;
import com.mivibex.sdk.bean.BVAuth_Request;
import com.mivibex.service.MCUApplication;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each intercept method returns true for the actions it handles here; for any other action it
 * returns the interface default's result.
 */
public class HyteraPhl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    /**
     * Key broadcast actions; init registers all three, each with a SystemAction on
     * "sys.customized".
     */
    public static final String ACTION_BROAD_DOWN_RECORD = "com.key.videorecord.down";
    public static final String ACTION_BROAD_OTHER_KEY = "com.key.broadcast";
    public static final String ACTION_BROAD_UP_RECORD = "com.key.videorecord.up";

    private Context context;
    private MCUApplication mcu;

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive match; any other model string yields false.
        return Build.MODEL.equals("msm8953 for arm64");
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // setOrientation and both sensor handlers read share data and device info through this
        // field, so they need init to have run.
        mcu =(MCUApplication)context.getApplicationContext();
        String targetAction = "sys.customized";
        // These assignments write static fields declared in IPhl, so they change the defaults seen
        // process-wide, not just on this instance.
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        //保存路径强制在sd卡
        onlyStorageSD = true;
        // No key events are added, so getKeyEventList returns an empty list rather than null.
        mKeyEvents = new ArrayList<>();

        mBcstEvents = new ArrayList<>();
        // Registration order is up, down, then other key.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction(targetAction), ACTION_BROAD_UP_RECORD));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction(targetAction), ACTION_BROAD_DOWN_RECORD));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction(targetAction), ACTION_BROAD_OTHER_KEY));
    }

    // 摄像头模型的调整
    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... args) {
        // args[0] must be an Integer of degrees; 180 sets the flip parameters and any other value
        // turns them off.
        if (action == ICameraFeature.Action.CUSTOM_INIT_CAM1_ORIENTATION) {
            setOrientation((int)args[0]);
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, args);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
         // Keys are compared by reference, so only the exact Key constants match.
         if(key== ICameraFeature.KEY_USE_CAM1_CUSTOM_OPEN)//这里传输true，不再使用系统的方法打开摄像头
        {
            return (T) Boolean.TRUE;
        }
        if (key == ICameraFeature.KEY_VIDEO_RECORD_CAMERA1_INDEX) {
            return (T) Integer.valueOf(0);
        } else if (key == ICameraFeature.KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION) {//后置摄像头的录制方向
            return (T) Integer.valueOf(0);
        } else if(key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION){//扫描二维码时，后摄像头的预览角度
            return (T) Integer.valueOf(0);
        }
        else if(key==ICameraFeature.KEY_SUPPORT_IRCUT){
            //红外灯控制
            return (T) Boolean.TRUE;
        }
        else if(key ==ICameraFeature.KEY_SUPPORT_AUTO_IRCUT){

            return (T) Boolean.TRUE;

        }
        else if(key==ICameraFeature.KEY_HAS_FRONT_CAMERA){
            //没有前置摄像头，不显示切换摄像头
            return (T) Boolean.FALSE;

        }
        // defaultValue is used only by the interface default, for keys not handled above.
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    // 另外其他功能的调整
    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        switch (action) {
            case CUSTOM_AUTH: {
                // args[0] must be a BVAuth_Request; the same device id goes into both the
                // fingerprint and the hardware serial, and both get "" if reading the id fails.
                BVAuth_Request request = (BVAuth_Request) args[0];
                String uniqueCode = getUniqueCode();
                request.getStEntity().szFingerPrint = uniqueCode;
                request.setSzHardwareSN(uniqueCode);
                return true;
            }
            case CUSTOM_PROCESS_LIGHT_SENSOR: {
            // Each light event adds one sample to the eight-sample buffer; the lamp changes at
            // most once per eight events.
            hyteraLightSensor((SensorEvent)args[0]);
               return true;
            }
            case CUSTOM_PROCESS_ACCELEROMETER_SENSOR: {
                HyteraCameraOrientation((SensorEvent)args[0]);
                return true;
            }
            case  CUSTOM_SPECIAL_STORAGE_PATH:{
                String value =(String)args[0];
                // Overwrites the static MCUPath paths; with value "/mnt/ext" the video path
                // becomes "/mnt/ext/DCIM/Video". value is concatenated as is, so a trailing slash
                // gives a double slash.
                MCUPath.MPU_PATH_VIDEO = value + "/DCIM/Video";
                MCUPath.MPU_PATH_AUDIO = value + "/DCIM/Audio";
                MCUPath.MPU_PATH_IMAGE = value + "/DCIM/Photo";
                return true;
            }
        }

        // The switch has no default, so every other action falls through to here.
        return IOtherFeature.super.interceptOtherAction(action, args);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if(key==IOtherFeature.KEY_USB_MODE_DISABLE_PREVIEW){
             return (T)Boolean.FALSE;
         }else if (key == IOtherFeature.KEY_FACE_TAKE_PHOTO_ROTATION_ANGLE || key == IOtherFeature.KEY_FACE_TAKE_FULL_PHOTO_ROTATION_ANGLE) {
             //采样的角度调整
            return (T) Integer.valueOf(-1);
        } else if (key == IOtherFeature.KEY_FILE_MARK_PREFIX) {
            // With an empty prefix and the "_IMP" suffix, file marks are appended only at the end
            // of names.
            return  (T) "";
        }else if (key ==IOtherFeature.KEY_FILE_MARK_SUFFIX) {
            return  (T) "_IMP";
        }
        else if(key==IOtherFeature.KEY_STATIC_LOW_STORAGE_ALARM_THRESHOLD){
            return  (T)  Integer.valueOf(1004);
        } else if (key == IOtherFeature.KEY_ACCELEROMETER_SENSOR_REGISTERED) {
            return (T) Boolean.TRUE;
        }else if(key==IOtherFeature.KEY_EXIT_MASS_STORAGE_NEED_RESTORE_MEDIA){
            return (T) Boolean.TRUE;
        }
        else if(key==IOtherFeature.KEY_NEED_CHECK_KEY_ID_COUNT){
          return (T) Boolean.TRUE;
        }
        else if(key==KEY_USE_TTS_BROADCAST){
            return (T)Boolean.TRUE;
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public void openLED(int color, int type) {
        // Only flash requests act: red flashes LED id 8 and yellow LED id 9; other colors and
        // other actions do nothing.
        switch (color) {
            case IPhl.PHL_LED_COLOR_RED:
                if(type==IPhl.PHL_LED_ACTION_FLASH) {
                    openLedControl(context, 8);
                }
                break;
            case IPhl.PHL_LED_COLOR_YELLOW:

                if(type==IPhl.PHL_LED_ACTION_FLASH) {
                    openLedControl(context, 9);
                }
                break;
        }
    }

    @Override
    public void closeLED(int color) {
        // Unknown colors do nothing; closeLedControl sends the off command only if its static flag
        // says that LED is flashing.
        switch (color) {
            case IPhl.PHL_LED_COLOR_RED:
                closeLedControl(context, 8);
                break;
            case IPhl.PHL_LED_COLOR_YELLOW:
                closeLedControl(context, 9);
                break;
        }
    }

    @Override
    public void exitAppCloseLed() {
    }

    @Override
    public void openIRCUT(){

            // "host".equals also covers a null property; in host mode the lamp is switched off,
            // and the color effect always follows the lamp state.
            if(!"host".equals(SystemProperties.getInstance().get("persist.sys.usb.host"))) {
                openIR(true);
                PhlMgr.getInst().chooseColorEffect(context,true);
            }
                else {
                openIR(false);
                PhlMgr.getInst().chooseColorEffect(context,false);
            }

    }

    @Override
    public void closeIRCUT() {
        // Unconditionally switches the lamp off and restores the color effect, whatever the USB
        // mode.
        openIR(false);
        PhlMgr.getInst().chooseColorEffect(context,false);
    }

    @Override
    public void openAutoIR() {
        CSensor cSensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        // Passes the off threshold (100) before the on threshold (10), the same values
        // hyteraLightSensor compares its averages against.
        cSensor.registerLightSensor(1, LIGHT_INTEN_REDCUT_OFF, LIGHT_INTEN_REDCUT_ON);
    }

    @Override
    public void closeAutoIR() {
        CSensor cSensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        // Stops the sensor registered by openAutoIR.
        cSensor.unregisterLightListener();
    }

    @Override
    public String getUniqueCode() {
        try {
            // Any exception is printed and swallowed, and the method then returns "" rather than
            // IPhl's DEFAULT_UniqueCode.
            return UserSettingManager.getInstance().GetDevID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Device node written by openIR to switch the infrared lamp.
     */
    private static final String IR_MOTOR_DEV = "/sys/bus/platform/drivers/chr_switch/infrared_led";

    private static void openIR(boolean on) {
        // The node is opened and closed again on every call; a failed open or write is only
        // printed, so the lamp state may not change.
        try (FileOutputStream fos = new FileOutputStream(IR_MOTOR_DEV)) {
            if (on) {
                fos.write(IR_LIGHT_ON);
            } else {
                fos.write(IR_LIGHT_OFF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-byte payloads written to IR_MOTOR_DEV.
     */
    private final static byte[] IR_LIGHT_ON = {0x32};
    private final static byte[] IR_LIGHT_OFF = {0x31};

    /**
     * These match the literal ids 8 and 9 that openLED and closeLED pass in.
     */
    private final static int LED_ID_VIDEO_RECORD = 8;
    private final static int LED_ID_AUDIO_RECORD = 9;
    /**
     * Static flags record which LED is flashing, across all instances; they guard against sending
     * the same command twice.
     */
    private static boolean LED_ID_VIDEO_RECORD_STATE = false;
    private static boolean LED_ID_AUDIO_RECORD_STATE = false;

    /**
     * Hysteresis band: a trimmed average below 10 opens the lamp, above 100 closes it, and from 10
     * to 100 nothing changes.
     */
    private static final int LIGHT_INTEN_REDCUT_ON = 10;   // 打开红外的阀值
    private static final int LIGHT_INTEN_REDCUT_OFF = 100; // 关闭红外的阀值

    /**
     * 控制LED
     *
     * @param context
     * @param ledid
     */
    private static void openLedControl(Context context, int ledid) {
        LedServiceManager ledManager = LedServiceManager.getInstance();
        switch (ledid) {
            case LED_ID_VIDEO_RECORD: {
                // Opening first stops whichever LED is flashing, so at most one of the two
                // flashes; if this LED is already on, nothing is sent.
                if (!LED_ID_VIDEO_RECORD_STATE) {
                    closeAllLed(context);
                    ledManager.setCustomFlashing(context, LED_ID_VIDEO_RECORD, true);
                    LED_ID_VIDEO_RECORD_STATE = true;
                }
                break;
            }
            case LED_ID_AUDIO_RECORD: {
                if (!LED_ID_AUDIO_RECORD_STATE) {
                    closeAllLed(context);
                    ledManager.setCustomFlashing(context, LED_ID_AUDIO_RECORD, true);
                    LED_ID_AUDIO_RECORD_STATE = true;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 关闭LED
     *
     * @param context
     * @param ledid
     */
    private static void closeLedControl(Context context, int ledid) {
        LedServiceManager ledManager = LedServiceManager.getInstance();
        switch (ledid) {
            case LED_ID_VIDEO_RECORD: {
                // Closing an LED that is already off sends nothing.
                if (LED_ID_VIDEO_RECORD_STATE) {
                    ledManager.setCustomFlashing(context, LED_ID_VIDEO_RECORD, false);
                    LED_ID_VIDEO_RECORD_STATE = false;
                }
                break;
            }
            case LED_ID_AUDIO_RECORD: {
                if (LED_ID_AUDIO_RECORD_STATE) {
                    ledManager.setCustomFlashing(context, LED_ID_AUDIO_RECORD, false);
                    LED_ID_AUDIO_RECORD_STATE = false;
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * 关闭所有LED
     *
     * @param context
     */
    private static void closeAllLed(Context context) {
        LedServiceManager ledManager = LedServiceManager.getInstance();
        // Used by openLedControl to keep the two LEDs from flashing together.
        if (LED_ID_VIDEO_RECORD_STATE) {
            ledManager.setCustomFlashing(context, LED_ID_VIDEO_RECORD, false);
            LED_ID_VIDEO_RECORD_STATE = false;
        }
        if (LED_ID_AUDIO_RECORD_STATE) {
            ledManager.setCustomFlashing(context, LED_ID_AUDIO_RECORD, false);
            LED_ID_AUDIO_RECORD_STATE = false;
        }
    }

    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
        // LOGIN items get text size 13; every other type gets 15.
        if (type.equals(SixPalaceItem.Type.LOGIN)) {
            return 13;
        }
        return 15;
    }

    @Override
    public List<String> getFileFormatList(List<String> list, boolean record) {
        // Builds a new two-item list on each call, default format first, then custom.
        return new ArrayList<>(Arrays.asList(context.getString(R.string.DefaultFormat),context.getString(R.string.Custom)));
    }

    @Override
    public int getFileFormatPosition(int position, boolean record, boolean local) {
        // Any positive position maps to 1 for local and 3 otherwise; zero or negative goes to the
        // interface default.
        if (position > 0) {
            return local ? 1 : 3;
        }
        return IUIFeature.super.getFileFormatPosition(position, record, local);
    }

    @Override
    public Menu specialDialogPreviewDeviceMenu(Menu menu) {
        // Menu item id 5 is added only in landscape preview layout, while specialDisplayScreenMenu
        // adds it every time.
        if (((MCUApplication)context.getApplicationContext()).getMcuShareDate().isLandscapePreviewLayout()) {
            menu.add(0, 5, 0, context.getString(R.string.SearchDevice));
        }
        return IUIFeature.super.specialDialogPreviewDeviceMenu(menu);
    }

    @Override
    public Menu specialDisplayScreenMenu(Menu menu) {
        menu.add(0, 5, 0, context.getString(R.string.SearchDevice));
        return IUIFeature.super.specialDisplayScreenMenu(menu);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        // Each call returns a new array.
        if(key==PopupGroupDialog_layout_changeViewSize){
            return (T) new Integer[]{-1,200};
        }
        if(key==VideoPreviewActivity_mImageViewFlash_setViewMargin){
        return (T) new Integer[]{20,-1,260,-1};
        }

        if(key==VideoPreviewActivity_mImageIrSwitch_setViewMargin){
            return (T) new Integer[]{60,-1,260,-1};
        }
        if(key==VideoPreviewActivity_showThumbnailBtn_setViewMargin){
            return (T) new Integer[]{100,-1, 260, -1};
        }
        // These four keys all return FALSE.
        if(key==DispatchUserUiView_sideBar_setVisibility
                ||key==StorageSettingActivity_storageSdOnly_setEnable
                ||key==StorageSettingActivity_storageSdOnly_setClickable
                ||key == DisplayScreen_searchButton_setVisibility){
            return (T) Boolean.FALSE;
        }
        if(key== VideoPreviewFragment_onlineDeviceLayout_LayoutParam_weight){
            return (T) Float.valueOf(5f);
        }
        if(key == SettingActivity_deviceInfoAction_deviceNameEditText_changeViewSize
                ||key == SettingActivity_deviceInfoAction_deviceIDEditText_changeViewSize){
            return (T) new Integer[]{30,-1};
        }
        if(key ==SettingActivity_deviceInfoAction_autoDeviceIDSwitch_changeViewSize){
            return (T) new Integer[]{20,20};
        }
        if(key ==SettingActivity_deviceInfoAction_textView_changeViewSize){
            return (T) new Integer[]{20,-1};
        }
        if(key ==SettingActivity_deviceInfoAction_textView_setTextSize){
            return (T) Integer.valueOf(13);
        }
        if (key == KEY_HIDE_DEVICE_CONFIGURE_START_ACTIVITY) {
            return (T) Boolean.TRUE;
        }
        if(key ==KEY_DEVICE_NOT_HAVE_RECEIVER){
            return (T) Boolean.TRUE;//强制没音频接收器
        }

        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }




    private void setOrientation(int degrees) {
        // Without an open camera, nothing is changed.
        Camera mCamera= CameraHolder.getCameraHolder(mcu).getCamera();
        if(mCamera!=null) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                if (parameters != null) {
                    // video-flip is updated only while recording, so outside recording it keeps
                    // its last value; preview and snapshot flips are updated every time.
                    if (mcu.getMPUApplication().getMpuShareDate().isRecord()) {
                        if (degrees == 180)
                            parameters.set("video-flip", "flip-vh");
                        else
                            parameters.set("video-flip", "off");
                    }
                    if (degrees == 180) {
                        parameters.set("preview-flip", "flip-vh");
                        parameters.set("snapshot-picture-flip", "flip-vh");
                    } else {
                        parameters.set("preview-flip", "off");
                        parameters.set("snapshot-picture-flip", "off");
                    }
                    // Any exception from getting or setting parameters is printed, and the camera
                    // keeps its previous parameters.
                    mCamera.setParameters(parameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Holds eight light samples; iNum is the slot the next sample fills.
     */
    private float[] valueArray=new float[8];
    private int iNum=0;

    /**
     * swIntenBuf[0] is the reference a close needs to differ from, swIntenBuf[1] the average saved
     * at the last close; diff_flag alternates between the two close branches.
     */
    private float currentValue=0;
    private float [] swIntenBuf={0,0};
    private int diff_flag=0;

    // 采集8个光强值，去掉最大最小各两个后取平均，按阀值开关红外
    private void hyteraLightSensor(SensorEvent event){

        // Samples are taken only while the night vision index is 0; in other modes the buffer and
        // iNum stay as they are.
        if(mcu.getMPUApplication().getMpuShareDate().getNightVisionIndex()==0){
            float value = event.values[0];
            valueArray[iNum] = value;
            // The eighth sample, at iNum 7, ends a round and starts the calculation.
            if (iNum < 7) {
                iNum++;
            } else {

                iNum = 0;
                // Sorting in place is harmless, since the next round overwrites all eight slots
                // from index 0.
                Arrays.sort(valueArray);
                float sum = 0;
                for (int i = 2; i < valueArray.length - 2; i++) {
                    sum += valueArray[i];
                }
                // Drops the two lowest and two highest samples and averages the middle four;
                // samples 1 to 8 give (3+4+5+6)/4 = 4.5, which is below 10.
                currentValue = sum / (valueArray.length - 4);

                // The lamp is driven by light only while recording or when bit 0 of the media dir
                // is set; otherwise it is closed after every round.
                if ((mcu.getMPUApplication().getMpuShareDate().isRecord() || (mcu.getPUDeviceinfo().getMediaDir() & 1) == 1 )) {
                    if( currentValue< LIGHT_INTEN_REDCUT_ON){
                        swIntenBuf[0]=swIntenBuf[1];
                        PhlMgr.getmPhl().openIRCUT();
                    }else if(currentValue> LIGHT_INTEN_REDCUT_OFF) {
                        // Closing needs the average to differ from swIntenBuf[0] by at least 30
                        // either way; with swIntenBuf[0] = 0 and an average of 150, the difference
                        // 150 passes. Each close alternates between saving the average in
                        // swIntenBuf[1] and clearing it, and each open copies swIntenBuf[1] into
                        // swIntenBuf[0].
                        if(currentValue-swIntenBuf[0] >= LIGHT_INTENT_VALVE_VALUE_HIGH || currentValue-swIntenBuf[0] <= LIGHT_INTENT_VALVE_VALUE_LOW) {
                                if(diff_flag == 1) {
                                    swIntenBuf[1]=0;
                                    diff_flag=0;
                                    PhlMgr.getmPhl().closeIRCUT();
                                }else{
                                    swIntenBuf[1]=currentValue;
                                    diff_flag=1;
                                    PhlMgr.getmPhl().closeIRCUT();
                            }
                        }
                    }
                }else{
                    PhlMgr.getmPhl().closeIRCUT();
                }
            }
        }
    }


    /**
     * Both limits are used only by the close check in hyteraLightSensor.
     */
    private static final int LIGHT_INTENT_VALVE_VALUE_HIGH=30; //主要是防止光强值在阀值边缘徘徊而造成红外灯频繁开关
    private static final int LIGHT_INTENT_VALVE_VALUE_LOW=-30; //主要是防止光强值在阀值边缘徘徊而造成红外灯频繁开关

    /**
     * Degree is the latest computed angle, and startDegree the angle last applied to the camera.
     */
    private int Degree=0; //重力感应偏移角度
    private int startDegree=0;
    private void HyteraCameraOrientation(SensorEvent sensorEvent){
        float AccValue_z;
        float AccValue_y;
        float AccValue_x;

            AccValue_x = sensorEvent.values[0];
            AccValue_y = sensorEvent.values[1];
            AccValue_z = sensorEvent.values[2];

            // When x dominates, the event is ignored and the camera keeps its orientation; ties
            // with y or z fall to the else branch.
            if (Math.abs(AccValue_x) > Math.abs(AccValue_y) && Math.abs(AccValue_x) > Math.abs(AccValue_z)) {//横屏
                return;
            } else {//竖屏

                // Whichever of y or z is larger picks the sign to test: positive gives 0 and
                // negative 180. For example, (0, -9.8, 0.5) gives 180.
                if (Math.abs(AccValue_y) > Math.abs(AccValue_z)) {
                    if (AccValue_y > 0) {
                        Degree =0;
                    } else
                        Degree = 180;
                } else {
                    if (AccValue_z > 0) {
                        Degree = 0;
                    } else
                        Degree = 180;
                }
            }
        // setOrientation runs only on a change; since startDegree starts at 0, readings of 0
        // trigger nothing until a 180 is seen.
        if(startDegree!=Degree) {
            startDegree=Degree;
            setOrientation(startDegree);

        }
    }
    @Override
    public float getShowMapOrPTZPopupWindowWidthScale(float defaultWidthRatio) {
        // Fixed ratio returned whatever the default.
        return 0.45454545454545453f;
    }


}
