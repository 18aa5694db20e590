/*
 * Device profile for the models "B1" and "H1": it switches the rear camera to an IR camera and
 * back through CameraHolder and records the state in the static isOpenIr. That same field answers
 * the current-IR-status feature query. Auto IR registers or unregisters a light-sensor listener
 * through the CSensor unit. Init must run first, because the IR switch methods read the stored
 * context and the MCUApplication.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

/**
 * 描述 : B1、H1
 */
public class B1Phl extends IPhl implements ICameraFeature {
    private final String TAG="B1Phl";

    public static boolean isB1() {
        return (Build.MODEL.equals("B1")||Build.MODEL.equals("H1"));
    }

    @Override
    public boolean isMatchDevice() {
        return isB1();
    }

    private MCUApplication mcu;
    private Context mContext;
    @Override
    public void init(Context context) {
        mContext=context;
        // The application context must be an MCUApplication, or this cast throws
        // ClassCastException.
        mcu = (MCUApplication) mContext.getApplicationContext();
        // The value 2 matches what KEY_NIGHT_VISION_OFF_INDEX returns below.
        nightVisionIndex=2;
        mBcstEvents=new ArrayList<>();
        // BCST_PTT_DOWN and BCST_PTT_UP here resolve to this class's private constants at the end
        // of the file, not to the A19SPhl ones with the same names.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"),BCST_PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"),BCST_PTT_UP));
    }

    /**
     * Public and static, so it is shared by every instance and readable from outside. In this file
     * only openIRCUT and closeIRCUT change it.
     */
    public static boolean isOpenIr = false;

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Every capability key answers true, the status key reports isOpenIr live, and the
        // night-vision key returns 2. Any other key goes to the interface default.
        if(key==KEY_SUPPORT_IRCUT) {
            return (T)Boolean.valueOf(true);
        }
        else if(key==KEY_SUPPORT_AUTO_IRCUT) {
            return (T)Boolean.valueOf(true);
        }
        else if(key==KEY_IR_TYPE_CAMERA) {
            return (T)Boolean.valueOf(true);
        }
        //红外摄像头当前开关状态
        else if(key==KEY_CURRENT_IR_CAMERA_STATUS) {
            return (T)Boolean.valueOf(isOpenIr);
        }
        else if(key==KEY_CAMERA2_NOT_SUPPORT_IR_CAMERA) {
            return (T)Boolean.valueOf(true);
        }
        else if(key==KEY_NIGHT_VISION_OFF_INDEX) {
            return (T)Integer.valueOf(2);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public void openIRCUT() {
        //是后置摄像头,且未选择高清摄像头(当前为普清),且红外使用摄像头时
        if(mcu.getCameraIndex()==0&&!mcu.getMcuShareDate().isbWhetherUserCamera2()
            &&CameraHolder.getCameraHolder(mContext).getCount()>0) {
            // The guard makes a repeated open do nothing: the second call finds isOpenIr already
            // true and skips the camera refresh and the event.
            if (!isOpenIr) {
                isOpenIr = true;
                if (CameraHolder.getCameraHolder(mContext).getCount() > 0) {
                    Log.d(TAG, "切换红外摄像头");
                    // Opening refreshes CameraHolder with 3, turns the color effect on and posts
                    // event 3209 with false. closeIRCUT mirrors this with 0, off and true.
                    CameraHolder.getCameraHolder(mContext).refreshCamera(3);
                    PhlMgr.getInst().setOpenColorEffect(true);
                    EventBusCustom.post(3209, false);
                }
            }
        }
    }

    @Override
    public void closeIRCUT() {
        //是后置摄像头,且未选择高清摄像头(当前为普清),且红外使用摄像头时
        if(mcu.getCameraIndex()==0&&!mcu.getMcuShareDate().isbWhetherUserCamera2()
            &&CameraHolder.getCameraHolder(mContext).getCount()>0) {
            if (isOpenIr) {
                isOpenIr = false;
                if (CameraHolder.getCameraHolder(mContext).getCount() > 0) {
                    Log.d(TAG,"切换到后置摄像头");
                    CameraHolder.getCameraHolder(mContext).refreshCamera(0);
                    PhlMgr.getInst().setOpenColorEffect(false);
                    EventBusCustom.post(3209, true);
                }
            }
        }
    }

    @Override
    public void openAutoIR() {
        // This assumes SysMgr holds a CSensor unit registered under the class's full name.
        // Otherwise the cast or the call fails.
        CSensor cSensor= (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        cSensor.registerLightSensor(2,900,30);
    }

    @Override
    public void closeAutoIR() {
        CSensor cSensor= (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        // This removes the light listener that openAutoIR registered.
        cSensor.unregisterLightListener();
    }

    @Override
    public void exitAppCloseLed() {

    }

    @Override
    public void openLED(int type, int cmd) {
        switch (type) {
            default:
                break;
        }
    }

    @Override
    public void closeLED(int type) {
        switch (type) {
            default:
                break;
        }
    }

    /**
     * These vendor action strings are the PTT broadcasts that init registers for this device.
     */
    private static final String BCST_PTT_DOWN="com.chivin.action.MEDIA_PTT_DOWN";
    private static final String BCST_PTT_UP="com.chivin.action.MEDIA_PTT_UP";
}
