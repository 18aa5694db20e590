/*
 * Adapts the app to devices whose model is HISZ3A1: init fills the inherited broadcast-event list
 * and feature flags, and the feature overrides answer camera, UI and key-handling queries for this
 * model. Flash LED requests become a local-light broadcast. IR requests become a camera parameter
 * write through controlIRCUT. isOpenIRFlag holds the manual IR state. isOpenAutoIR blocks manual
 * toggling while the light sensor drives IR. init must run before any LED or IR call, because
 * those calls use the stored context and application objects.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.view.KeyEvent;

import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.entity.RecordContainerEnum;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;
import java.util.List;

public class HISZ3A1Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Set in init and read by controlIRCUT and controlLed, so both need init to have run first.
     */
    private Context mContext;
    private MCUApplication mcu;
    private MPUApplication mpu;

    /**
     * These action strings are private and read only in init, where each is paired with one system
     * action.
     */
    private final String SOS_LONG_PRESS = "android.intent.action.ACTION_SOS_LONG_PRESS";//SOS长按
    private final String MARK_SHORT_PRESS = "android.intent.action.ACTION_FILE_IMP";//文件标记
    private final String PTT_LONG_PRESS = "android.intent.action.ACTION_PTTKEY_DOWN";//ptt对讲
    private final String PTT_UP = "android.intent.action.ACTION_PTTKEY_UP";//ptt对讲
    private final String RECORD_LONG_PRESS = "android.intent.action.ACTION_LOCAL_VIDEO_RECORD";//录像长按：切换红外
    private final String RECORD_UP = "android.intent.action.ACTION_PAUSE_VIDEO_RECORD";//录像短按：抬起事件
    private final String CAMERA_UP = "android.intent.action.ACTION_TAKE_SNAP_PIC";//拍照
    private final String AUDIO_DOWN = "android.intent.action.ACTION_RECORD_DOWN";//录音

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive match on the build model string.
        return Build.MODEL.equals("HISZ3A1");
    }

    @Override
    public void init(Context context) {
        this.mContext =context;
        // The application context must be an MCUApplication, or this cast throws
        // ClassCastException.
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();

        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;

        // A new list on each call, so calling init again replaces the earlier pairs rather than
        // adding duplicates.
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_LONG_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), MARK_SHORT_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_LONG_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), RECORD_UP));
        // The parameters 7 and 4 are the same color and mode that openLED handles as the manual IR
        // toggle.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control",new PhlLedParams(7,4)), RECORD_LONG_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), CAMERA_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_DOWN));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Keys are compared by identity, so only the exact key constants match.
        if(key == KEY_CUSTOM_INITIR_1){
            return (T) Boolean.TRUE;
        }
        // The default photo size of 3840x2160 equals the area cap applied in
        // getCamera1PhotoResolution, so the default is never filtered out.
        if(key == KEY_CAM1_DEFAULT_PHOTO_SIZE_W){
            return (T) Integer.valueOf(3840);
        }else if(key == KEY_CAM1_DEFAULT_PHOTO_SIZE_H){
            return (T) Integer.valueOf(2160);
        }else if(key == ICameraFeature.KEY_SUPPORT_IRCUT){
            return (T) Boolean.TRUE;
        }else if(key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT){
            return (T) Boolean.TRUE;
        }

        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        if (key == StorageSettingActivity_recordTypeLayout_setVisibility) {
            return (T) Boolean.FALSE;
        }
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        if (action == IOtherFeature.Action.CUSTOM_PROCESS_LIGHT_SENSOR) {
            return true;
        }
        return IOtherFeature.super.interceptOtherAction(action, args);
    }

    @Override
    public boolean isInterceptSystemKeyFunction(MPUApplication mpu, KeyEvent event) {
        // Only the key code is checked, so both press and release of either volume key return
        // true.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return IOtherFeature.super.isInterceptSystemKeyFunction(mpu, event);
    }

    @Override
    public List<Camera.Size> getCamera1PhotoResolution(Camera camera, boolean enhancePhoto) {
        List<Camera.Size> sizeList = new ArrayList<>();
        // Sizes come from the inherited default list and are then filtered by pixel count.
        List<Camera.Size> list = ICameraFeature.super.getCamera1PhotoResolution(camera, enhancePhoto);
        for (Camera.Size item : list) {
            // Keeps sizes up to 3840*2160 = 8,294,400 pixels: 3840x2160 stays, while 4000x3000 =
            // 12,000,000 is dropped.
            if ((item.width * item.height) > (3840 * 2160)) {
                continue;
            }
            sizeList.add(item);
        }
        return sizeList;
    }

    @Override
    public int getPreviewSurfaceWidth(int reqWidth, int reqHeight, int deviceOrientation, int cameraType) {
        return reqWidth;
    }

    @Override
    public int getPreviewSurfaceHeight(int reqWidth, int reqHeight, int deviceOrientation, int cameraType) {
        // Scales the requested width by the camera's height/width ratio, computed in float and
        // truncated; with a 1920x1080 camera and reqWidth 1080 the result is (int)(1080*0.5625) =
        // 607.
        return (int) (reqWidth *((float) mcu.getCameraParam().height/mcu.getCameraParam().width));
    }

    /**
     * Manual IR state, flipped by the color 7 / mode 4 toggle and set directly by openIRCUT and
     * closeIRCUT.
     */
    private boolean isOpenIRFlag = false;
    @Override
    public void openLED(int color, int mode) {
        // Colors 1 and 2 act only in mode 2, and they pass LED color 0 or 1 with blink 1. Other
        // color/mode pairs do nothing.
        switch (color){
            case 1:
                if(mode == 2){
                    controlLed(1, 0,1);
                }
                break;
            case 2:
                if(mode == 2){
                    controlLed(1, 1,1);
                }
                break;
            case 7:
                if (mode == 4 ) {
                    //自动红外开启时不手动切换
                    if (isOpenAutoIR) {
                        return;
                    }

                    // Each toggle flips the flag: from false it sends ir-status 1 and night-vision
                    // index 1, and the next toggle sends 0 and index 2.
                    isOpenIRFlag = !isOpenIRFlag;
                    controlIRCUT(isOpenIRFlag ? 1 : 0);

                    mpu.getMpuShareDate().setNightVisionIndex(isOpenIRFlag ? 1 : 2);
                    EventBusCustom.post(3208);
                }
        }
    }

    @Override
    public void closeLED(int color) {
        // Colors 1 and 2 share a single all-zero off broadcast, so closing either one sends the
        // same intent.
        if (color == 1 || color == 2 ) {
            //关闭闪光灯
            controlLed(0, 0, 0);
        }
    }

    @Override
    public void openIRCUT() {
        isOpenIRFlag = true;
        controlIRCUT(1);
    }

    @Override
    public void closeIRCUT() {
        isOpenIRFlag = false;
        controlIRCUT(0);
    }

    private boolean isOpenAutoIR = false;
    @Override
    public void openAutoIR() {
        isOpenAutoIR = true;
        ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName())).registerLightSensor(1,0,0);
        // Mode 2 is written after the sensor is registered. 0 and 1 are used for manual off and
        // on.
        controlIRCUT(2);
    }

    @Override
    public void closeAutoIR() {
        // ir-status is not rewritten here, so the camera keeps mode 2 until a later manual IR
        // call.
        isOpenAutoIR = false;
        ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName())).unregisterLightListener();
    }

    @Override
    public void exitAppCloseLed() {
        controlLed(0, 0, 0);
    }

    @Override
    public void forceConfig() {
        mcu.getMPUApplication().getMpuShareDate().setRecordContainer(RecordContainerEnum.MP4.ordinal());
    }

    private void controlIRCUT(int mode) {
        Camera mCamera = CameraHolder.getCameraHolder(mContext).getCamera();
        // With no camera held, nothing is written, even though callers have already updated
        // isOpenIRFlag.
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            params.set("ir-status", mode);
            mCamera.setParameters(params);
        }
    }

    /**
     * 闪光灯
     *
     * @param state 开关 0关闭 1打开
     * @param color 颜色
     * @param speek 闪烁
     */
    private void controlLed(int state, int color, int speek) {
        // The LED is driven only by this broadcast, so nothing here confirms that it changed.
        Intent intent = new Intent("android.intent.action.ACTION_LOCAL_LIGHT");
        intent.putExtra("state", state);
        intent.putExtra("color", color);
        intent.putExtra("blink", speek);
        mContext.sendBroadcast(intent);
    }
}
