/*
 * Adapts the shared device-profile layer to one family of body cameras. IsMatchDevice accepts them
 * by Build.MODEL; init then sets the IPhl flags and maps app-level SystemActions to the device's
 * broadcast action strings. The feature getters answer fixed per-device values and defer anything
 * else to the interface defaults. LEDs and the IR lamp are driven by sending broadcasts. An
 * optional background loop switches between day and IR camera modes from two sysfs readings.
 * IRLightFlag and AUTO_IRCUT_RUNING are shared by the manual IR toggle, the auto loop and the
 * camera hooks.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.IniFileTools;
import com.mivibex.common.UsbClientTool;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class HISWZ20Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    /**
     * Broadcast action strings that init pairs with SystemAction keys in mBcstEvents.
     */
    private String HIS_Z20_RECORD_DOWN = "android.intent.action.ACTION_VIDEO_DOWN";
    private String HIS_Z20_AUDIO_UP = "android.intent.action.ACTION_RECORD_UP";
    private String HIS_Z20_PIC_UP = "android.intent.action.ACTION_TAKE_SNAP_PIC";
    private String HIS_Z20_MARK_FILE = "android.intent.action.ACTION_FILE_IMP";
    private String HIS_Z20_SOS_UP = "android.intent.action.ACTION_SOS_UP";
    private String HIS_Z20_SOS_DOWN = "android.intent.action.ACTION_SOS_DOWN";
    private String HIS_Z20_SOS_LONG_PRESS = "android.intent.action.ACTION_SOS_LONG_PRESS";
    private String HIS_Z20_PTT_UP = "android.intent.action.ACTION_PTTKEY_UP";
    private String HIS_Z20_PTT_LONG_PRESS = "android.intent.action.ACTION_PTTKEY_DOWN";

    private Context mContext;
    private MCUApplication mcu;
    private String TAG = "HisenseZ20Phl";

    /**
     * Written only by the auto-IR loop: 2 selects IR mode and 0 selects day mode, the same indices
     * that openIRCUT and closeIRCUT pass to refreshCamera.
     */
    private int cameraIndex;
    /**
     * Static, so its value is shared by every instance. It is written by the UI-thread toggles and
     * by the auto-IR thread, and getCameraGlobalFeature reports it.
     */
    public static boolean IRLightFlag;
    /**
     * Both paths are read as single-line numbers by readFile. The loop parses LIGHT_VALUE as an
     * int and CAMERA_LIGHT_VALUE as a long.
     */
    private String LIGHT_VALUE = "/sys/bus/iio/devices/iio:device1/in_voltage4_input";
    private String CAMERA_LIGHT_VALUE = "/sys/devices/virtual/misc/sprd_sensor/camera_bv_state";
    /**
     * Volatile so a write from another thread is seen by the running loop, which checks it once
     * per pass.
     */
    public volatile boolean AUTO_IRCUT_RUNING = false;
    /**
     * Kept so openAutoIR can tell whether a loop thread is still alive and avoid starting a second
     * one.
     */
    private Thread mAutoIRThread;

    /**
     * Exact, case-sensitive comparison against three model strings; any other model makes
     * isMatchDevice false.
     */
    public static boolean isWZ20(){
        return android.os.Build.MODEL.equals("WZ20") || android.os.Build.MODEL.equals("WZ224") || android.os.Build.MODEL.equals("DSJ-HIS20A1");
    }

    @Override
    public boolean isMatchDevice() {
        return isWZ20();
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        // Cast to MCUApplication because the shared-data accessors used throughout the class live
        // there.
        mcu = (MCUApplication) context.getApplicationContext();

        // 请看IPhl类内部逐个变量注释
        pttHdxEnable = true;
        displayScale ="4/3";
        floatingFunction = false;
        startActivity = 1;
        nightVisionIndex = 2;
        bItemUsbFlashDiskMode = true;
        apmNsEnable = true;

        // The list is recreated on each init call, so calling init again replaces the mappings
        // rather than adding duplicates.
        mBcstEvents = new ArrayList<>();

        // 广播点
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), HIS_Z20_RECORD_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), HIS_Z20_AUDIO_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), HIS_Z20_PIC_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), HIS_Z20_MARK_FILE));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), HIS_Z20_PTT_LONG_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), HIS_Z20_PTT_UP));

        // 自定义广播点
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), HIS_Z20_SOS_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), HIS_Z20_SOS_DOWN));
    }

    @Override
    public void forceConfig() {
        // Camera2 use is switched off only for the one model also tested in
        // getCameraGlobalFeature.
        if (android.os.Build.MODEL.equals("WZ224")) {
           mcu.getMcuShareDate().setbWhetherUserCamera2(false);
        }
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Both camera1 display orientations are fixed at 0 degrees.
        if (key == ICameraFeature.KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION) {
            return (T)Integer.valueOf(0);
        }else if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T)Integer.valueOf(0);
        }else if (key == KEY_SUPPORT_IRCUT) {
            return (T)Boolean.valueOf(true);
        }else if (key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T)Boolean.valueOf(true);
        }else if (key == KEY_CAM2_API_IS_OK) {
            // For the other models this branch returns nothing and falls through to the interface
            // default.
            if (android.os.Build.MODEL.equals("WZ224")){
                return (T)Boolean.valueOf(false);
            }
        }else if (key == KEY_IR_TYPE_CAMERA) {
            return (T)Boolean.valueOf(true);
        }else if (key == KEY_CURRENT_IR_CAMERA_STATUS) {
            // Reports the IR state as last set by a manual toggle or by the auto loop.
            return (T)Boolean.valueOf(IRLightFlag);
        }else if (key == KEY_NIGHT_VISION_OFF_INDEX) {
            return (T)Integer.valueOf(2);
        }

        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... args ){
        switch (action) {
            case CUSTOM_UV_CORRECTION:
                // Expects args as [Camera.Parameters, Integer camera id]; another shape throws
                // ClassCastException or ArrayIndexOutOfBoundsException.
                Camera.Parameters mParameters = (Camera.Parameters)args[0];
                int cameraId = (int) args[1];

                // Only camera id 2 gets uv_correction, the index refreshCamera receives when IR
                // mode is entered.
                if (cameraId == 2) {
                    mParameters.set("uv_correction", 1);
                }
                break;
            case CUSTOM_ZBAR_PREVIEW_ACTION:
                // Acts only when night vision index is 0, the mode in which openLED refuses a
                // manual IR switch.
                if (mcu.getMPUApplication().getMpuShareDate().getNightVisionIndex() == 0) {
                    // True stops the loop after its current sleep. False restarts auto IR through
                    // PhlMgr's current profile.
                    if ((boolean) args[0]) {
                        AUTO_IRCUT_RUNING = false;
                    } else {
                        PhlMgr.getmPhl().openAutoIR();
                    }
                }
                break;
            default:
               // Unhandled actions go to the interface default, which decides the return value.
               // Handled ones return true.
               return ICameraFeature.super.interceptCameraAction(action, args);
        }
        return true;
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if (key == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME){
            return (T)Integer.valueOf(1000);
        }else if (key == IOtherFeature.KEY_FACE_TAKE_PHOTO_ROTATION_ANGLE
                || key == IOtherFeature.KEY_FACE_TAKE_FULL_PHOTO_ROTATION_ANGLE) {
            // The face-photo and full-photo keys both get -1.
            return (T)Integer.valueOf(-1);
        }else if(key == IOtherFeature.KEY_CREATE_DEVICE_ID_FILE) {
            return (T)Boolean.valueOf(false);
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        switch (action) {
            case CUSTOM_CREATE_DS_FILE:
                // args[0] must be the target path. The INI gets section ZFY with DevNo and PolNo
                // taken from UsbClientTool.
                String dsPathFile = (String) args[0];
                IniFileTools iniFileTool = new IniFileTools();;
                iniFileTool.set("ZFY", "DevNo", UsbClientTool.getDID());
                iniFileTool.set("ZFY", "PolNo", UsbClientTool.getPID());
                File file = new File(dsPathFile);
                // A failure to create the file is only printed, and save is still attempted on the
                // same File.
                if (!file.exists()) {
                    try {
                        if (!file.exists())
                            file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                iniFileTool.save(file);
                break;
            default:
                return IOtherFeature.super.interceptOtherAction(action, args);
        }
        return true;
    }

    /**
     * 打开指示灯
     *
     * @param type 选择指示灯
     */
    @Override
    public void openLED(int type, int triggerReason) {
        // Types 1, 2 and 3 map to colors 0, 1 and 2 (type 3 gives color 2). They light only when
        // triggerReason is 1; other reasons and unlisted types do nothing.
        switch (type) {
            case 1:
                if (triggerReason == 1)
                    localLight(1, 0, 0);
                break;

            case 3:
                if (triggerReason == 1)
                    localLight(1, 2, 0);
                break;

            case 2:
                if (triggerReason == 1)
                    localLight(1, 1, 0);
                break;

            case 7:
                // Type 7 is the manual IR toggle. In auto mode (index 0) it only shows a toast and
                // leaves the IR state unchanged.
                if (mcu.getMPUApplication().getMpuShareDate().getNightVisionIndex() == 0) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.switchIRFailByAutoIRMode));
                } else {
                    if (triggerReason == 1) {
                        // Toggle example: with IRLightFlag false, IR is opened and the index
                        // becomes 1. The next press closes it and sets 2, the value also returned
                        // for KEY_NIGHT_VISION_OFF_INDEX.
                        if (!IRLightFlag) {
                            openIRCUT();
                            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                        } else {
                            closeIRCUT();
                            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                        }
                        EventBusCustom.post(3208);
                    }
                }
                break;
        }
    }

    @Override
    public void closeLED(int type) {
        // Uses the same type-to-color mapping as openLED but with state 0 and no triggerReason
        // check. Type 7 is ignored here.
        switch (type) {
            case 1:
                localLight(0, 0, 0);
                break;

            case 2:
                localLight(0, 1, 0);
                break;

            case 3:
                localLight(0, 2, 0);
                break;
        }
    }


    @Override
    public void exitAppCloseLed() {
        // Only clears the loop flag. The IR lamp and camera mode keep their current state.
        AUTO_IRCUT_RUNING = false;
    }

    @Override
    public void openIRCUT() {
        // 1 + 1 evaluates to 2, the IR camera index the auto loop also uses.
        CameraHolder.getCameraHolder(mContext).refreshCamera(1 + 1);
        nightLight(1);
        IRLightFlag = true;
        // The boolean argument is false when IR turns on and true when it turns off, matching the
        // auto loop's posts.
        EventBusCustom.post(3209, false);
    }

    @Override
    public void closeIRCUT() {
        CameraHolder.getCameraHolder(mContext).refreshCamera(0);
        nightLight(0);
        IRLightFlag = false;
        EventBusCustom.post(3209, true);
    }

    @Override
    public void openAutoIR() {
        // Set before the liveness check so that an existing loop still running sees true and keeps
        // going instead of exiting.
        AUTO_IRCUT_RUNING = true;
        if (mAutoIRThread != null && mAutoIRThread.isAlive()) {
            return;
        }
        autoOpenIR();
    }

    @Override
    public void closeAutoIR() {
        // Stopping auto mode also forces the camera and lamp back to day mode and posts the state
        // change.
        AUTO_IRCUT_RUNING = false;
        closeIRCUT();
    }


    private void localLight(int state, int flashingColor, int index) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.ACTION_LOCAL_LIGHT");
        intent.putExtra("state", state);
        intent.putExtra("color", flashingColor);
        intent.putExtra("blink", index);
        // Restricted to the android package, unlike nightLight's broadcast, which names no
        // package. The blink extra is always 0 from the callers here.
        intent.setPackage("android");
        mContext.sendBroadcast(intent);
    }

    private void nightLight(int state) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.ACTION_IR_LIGHT");
        intent.putExtra("state", state);
        mContext.sendBroadcast(intent);
    }

    private  void autoOpenIR() {
        // The thread starts only when the app's camera index is 0. Otherwise AUTO_IRCUT_RUNING
        // stays true but no loop runs.
        if (mcu.getCameraIndex() == 0) {
            // 开启自动红外
            mAutoIRThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (AUTO_IRCUT_RUNING) {
                        try {
                            // While the video-record sub-activity exists, the loop only sleeps 2 s
                            // and leaves IR alone.
                            if (mcu.getVideoRecordSubActivity() != null) {
                                Thread.sleep(2000);
                            } else {
                                // Checks the open-camera count of whichever API the shared data
                                // selects, Camera2Proxy or CameraHolder.
                                if (((mcu.getMcuShareDate().isbWhetherUserCamera2()) && (Camera2Proxy.getInstance().getCount() == 0)) ||
                                        (!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mContext).getCount() == 0)) {
                                    // 判断相机是否打开
                                    if (IRLightFlag) {
                                        Log.i(TAG, "Camera not Open, closeIRCUT");
                                        // With no camera open, only the lamp and flag are reset.
                                        // No refreshCamera call or event is made.
                                        nightLight(0);
                                        IRLightFlag = false;
                                    }
                                    Thread.sleep(1000);
                                } else {
                                    // 读取为空时跳过本次判断
                                    String cameraStr = readFile(CAMERA_LIGHT_VALUE);
                                    String lightStr = readFile(LIGHT_VALUE);
                                    if (cameraStr != null && !cameraStr.equals("")
                                            && lightStr != null && !lightStr.equals("")) {
                                        // A non-numeric reading would make parseLong or parseInt
                                        // throw NumberFormatException, which the catch below does
                                        // not cover.
                                        long camera_value = Long.parseLong(cameraStr);
                                        double light_value = Integer.parseInt(lightStr);
                                        // Hysteresis between two sources. Example: bv 120 with IR
                                        // off enters IR (120 < 140). While IR is on, a light
                                        // reading of 25 keeps it (not > 30) and 45 leaves it. A bv
                                        // reading only matters while IR is off.
                                        if (!IRLightFlag && camera_value < 140) {
                                            cameraIndex = 2;
                                            CameraHolder.getCameraHolder(mContext).refreshCamera(cameraIndex);
                                            nightLight(1);
                                            IRLightFlag = true;
                                            EventBusCustom.post(3209, false);
                                        } else if (IRLightFlag && light_value > 30) {
                                            cameraIndex = 0;
                                            CameraHolder.getCameraHolder(mContext).refreshCamera(cameraIndex);
                                            nightLight(0);
                                            IRLightFlag = false;
                                            EventBusCustom.post(3209, true);
                                        }
                                    }
                                    Thread.sleep(1000);
                                }
                            }
                        } catch (InterruptedException e) {
                            // An interrupt is only logged, and the loop continues as long as
                            // AUTO_IRCUT_RUNING is true.
                            Log.i(TAG, "error：" + e);
                        }
                    }
                }
            });
            mAutoIRThread.start();
        }
    }

    /**
     * Returns just the first line of the file. The reader is closed in finally whether or not the
     * read fails.
     */
    private String readFile(String file) {
        BufferedReader reader = null;
        String temp = "";
        try {
            reader = new BufferedReader(new FileReader(file));
            temp = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "readFile error:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return temp;
    }



    @Override
    public float getSideBarXPos(int count, float sideBarItemWidth) {
        return 5.0f;
    }

    @Override
    public float getSideBarYPos(int count, float sideBarItemHeight) {
        // Items are spaced 12 apart from 11. Count 0 gives 11, the same as the formula, and count
        // 3 gives 3 * 12 + 11 = 47.
        return (count == 0)? 11.0f : count * 12 + 11;
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        // Only these two UI keys are overridden; every other key gets the interface default.
        if (key == SideBar_paint_setTextSize) {
            return (T)Integer.valueOf(15);
        }else if (key == PrimarySettingActivity_usbDiskModeFlip_setVisibility) {
            return (T)Boolean.valueOf(true);
        }
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }
}
