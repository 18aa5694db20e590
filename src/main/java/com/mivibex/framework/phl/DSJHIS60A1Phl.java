/*
 * Device profile for the two model strings checked by isZ60. init fills the shared IPhl settings
 * and the table that maps system actions to broadcast actions. The camera methods override
 * rotations and feature flags, and fall back to the ICameraFeature defaults for other cases. LEDs
 * and the IR light are driven by broadcasts, so init must run first because those methods use
 * mContext and mcu. IR state lives in the static IRLightFlag, which openLED type 7 reads to toggle
 * between openIRCUT and closeIRCUT.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera.CameraInfo;
import android.os.Build;

import com.mivibex.common.EventBusCustom;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

public class DSJHIS60A1Phl extends IPhl implements ICameraFeature {

    private final String TAG =  getClass().getSimpleName();

    private Context mContext;
    private MCUApplication mcu;

    private static final String BROADCAST_VIDEO_UP = "android.intent.action.ACTION_PAUSE_VIDEO_RECORD";
    private static final String BROADCAST_AUDIO_UP = "android.intent.action.ACTION_RECORD_UP";
    private static final String BROADCAST_CAMERA_UP = "android.intent.action.ACTION_TAKE_SNAP_PIC";
    private static final String BROADCAST_PTT_LONG_PRESS = "android.intent.action.ACTION_PTTKEY_DOWN";
    private static final String BROADCAST_PTT_UP = "android.intent.action.ACTION_PTTKEY_UP";
    private static final String BROADCAST_FILE_IMP_UP="android.intent.action.ACTION_FILE_IMP";
    private static final String BROADCAST_IR ="android.intent.action.ACTION_IR_LIGHT";
    private static final String BROADCAST_LIGHT ="android.intent.action.ACTION_LOCAL_LIGHT";
    public static final String BROADCAST_SOS_DOWN = "android.intent.action.ACTION_SOS_DOWN";
    public static final String BROADCAST_SOS_UP = "android.intent.action.ACTION_SOS_UP";
    /**
     * Static, so the IR state is shared by every instance; only openIRCUT and closeIRCUT write it.
     */
    private static boolean IRLightFlag = false;

    public static boolean isZ60() {
        return  Build.MODEL.equals("DSJ-HIS60A1") || Build.MODEL.equals("wz524");
    }

    @Override
    public boolean isMatchDevice() {
        return isZ60();
    }

    @Override
    public void init(Context context) {
        this.mContext = context;

        // The cast requires the application object to be an MCUApplication; getCameraGlobalFeature
        // and openLED go through mcu.
        this.mcu = (MCUApplication) context.getApplicationContext();

		pttHdxEnable = true;
		// 配置本地屏幕的宽高比为4/3
		displayScale = "4/3";
		// 配置浮层功能要隐藏的
		floatingFunction = false;
		// 配置app启动方式为1
		startActivity = 1;
		// apm开启Ns降噪
		apmNsEnable = true;
		// 系统广播注册
        mBcstEvents = new ArrayList<>();
        // Each entry pairs a system action with the broadcast action that triggers it; both SOS
        // broadcasts below map to the same sys.customized action.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"),BROADCAST_VIDEO_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"),BROADCAST_AUDIO_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"),BROADCAST_CAMERA_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROADCAST_SOS_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROADCAST_SOS_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"),BROADCAST_PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"),BROADCAST_PTT_LONG_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"),BROADCAST_FILE_IMP_UP));
    }

    @Override
    public int getCamera1Rotation(int cameraId) {
        if(cameraId == CameraInfo.CAMERA_FACING_FRONT){
            return 270;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraId);
    }

    @Override
    public int getCamera2Rotation(int cameraId) {
        if(cameraId == CameraInfo.CAMERA_FACING_FRONT){
            return 90;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraId);
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraId) {
        if(cameraId == CameraInfo.CAMERA_FACING_FRONT){
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraId);
    }

    @Override
    public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
        // The override depends on the camera API. Camera1 overrides only the front camera (270),
        // while Camera2 overrides back (270) and front (180).
        if(!useCamera2) {
            if (cameraId == CameraInfo.CAMERA_FACING_FRONT) {
                return 270;
            }
        } else {
            if(cameraId == CameraInfo.CAMERA_FACING_BACK) {
                return 270;
            } else if(cameraId == CameraInfo.CAMERA_FACING_FRONT) {
                return 180;
            }
        }
        // Any other combination falls to the interface default, for example Camera1 with the back
        // camera, or Camera2 with an id that is neither back nor front.
        return ICameraFeature.super.getCameraPhotoRotation(cameraId, useCamera2);
    }

    @Override
    public <T> T getCameraGlobalFeature(Key<T> key, T def) {
        // Keys are compared by identity, so only the key constants themselves match.
        if(key == KEY_CAM2_RESTART_PREVIEW_SET_PHOTO_SIZE) {
            return (T)Boolean.TRUE;
        } else if(key == KEY_CAMERA_PHOTO_NEED_GRAY) {
            // Gray photos are reported only when Camera2 is in use and the color effect is on;
            // otherwise control falls through to the interface default rather than returning def.
            if(mcu.getMcuShareDate().isbWhetherUserCamera2() && PhlMgr.getInst().isOpenColorEffect()) {
                return (T)Boolean.TRUE;
            }
        } else if (key == KEY_SUPPORT_IRCUT) {
            return (T)Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, def);
    }

    @Override
    public void openLED(int type, int mode) {
        // Only the listed type and mode pairs act; for example openLED(1, 2) sends
        // controlLed(1,0,1,1), which is on, red, blinking and enabled, while openLED(1, 1) does
        // nothing.
        switch (type){
            case 1://rec
                if (mode == 2) {
                    controlLed(1,0,1,1);
                }
                break;
            case 2://audio
                if (mode == 2) {
                    controlLed(1,1,1,1);
                }
                break;
            case 3: //ptt
                if (mode == 1){
                    controlLed(1,2,0,1);
                }
                break;
            case 7:// nightLed
                if (mode == 1) {
                    // Each mode-1 press flips the state: with IRLightFlag false the IR turns on
                    // and the night-vision index becomes 1, and the next press turns it off and
                    // sets 2.
                    if (!IRLightFlag){
                        openIRCUT();
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);//开启红外夜视
                    }else{
                        closeIRCUT();
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);//关闭红外夜视
                    }
                    // Posted after either branch, so listeners are told on every toggle.
                    EventBusCustom.post(3208);
                }
                break;
        }
    }

    @Override
    public void closeLED(int type) {
        // Each case sends the same color as openLED with blink and enable set to 0.
        switch (type){
            case 1://rec
                controlLed(1,0,0,0);
                break;
            case 2://audio
                controlLed(1,1,0,0);
                break;
            case 3://ptt
                controlLed(1,2,0,0);
                break;
        }
    }

    @Override
    public void exitAppCloseLed() {
    }

    @Override
    public void openIRCUT() {
        // The flag is set before the broadcast so the next type-7 press in openLED takes the close
        // branch.
        IRLightFlag =true;
        controlIr(1);
        // The color effect is switched together with the IR light; getCameraGlobalFeature reads it
        // back through isOpenColorEffect.
        PhlMgr.getInst().chooseColorEffect(mContext,true);
    }

    @Override
    public void closeIRCUT() {
        IRLightFlag =false;
        controlIr(0);
        PhlMgr.getInst().chooseColorEffect(mContext,false);
    }

    @Override
    public void openAutoIR() {

    }


    @Override
    public void closeAutoIR() {

    }

    /**
     * Sends one broadcast on BROADCAST_IR carrying the state as an int extra.
     */
    private void controlIr(int state){
        Intent intent=new Intent();
        intent.setAction(BROADCAST_IR);
        intent.putExtra("state",state); //0 熄灭 1 点亮
        mContext.sendBroadcast(intent);
    }

    /**
     * All four values go as int extras in a single BROADCAST_LIGHT broadcast.
     */
    private void controlLed(int state,int color,int blink,int enable){
        Intent intent=new Intent();
        intent.setAction(BROADCAST_LIGHT);
        intent.putExtra("state",state);  //0 关闭 1 开启
        intent.putExtra("color",color);  //0 红色 1 黄色 2 绿色
        intent.putExtra("blink",blink);  //0 为常量灯 1 为闪烁灯
        intent.putExtra("enable",enable);//0 关闭使能 1 开启使能（开启使能后，呼吸灯工作生效）
        mContext.sendBroadcast(intent);
    }
}
