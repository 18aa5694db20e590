/*
 * Adapts the shared peripheral layer to the device model "DSJ-UNIR5A1". It reports a fixed camera
 * mapping and feature overrides, and turns button presses into hardware light commands. openLED
 * keeps one on/off flag per light and sends each change to a system service registered as
 * "MmiService". That service is looked up by reflection on android.os.ServiceManager and cached in
 * a static field, and each private light helper returns quietly when no service is found. init
 * must run before openLED, because case 7 reads the application object that init stores.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.weldazo.devicemanager.MmiService;
import com.mivibex.common.EventBusCustom;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.mcu.VideoPreviewActivity;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

public class C353Phl extends IPhl implements ICameraFeature {
    private static final String TAG = "C353Phl";
    private Context context;
    /**
     * Each flag below records the state last requested through openLED, not a state read back from
     * the hardware; because the helpers skip silently when the service is missing, a flag can flip
     * while the light stays as it was.
     */
    private boolean bRedAndBlueFlash = false;
    private boolean bRedLight = false;
    private boolean bYellowLight = false;
    private int redLight = Color.RED;
    /**
     * Passed to setLedColor as given; the off branches of openLED send colour 0 instead.
     */
    private int yellowLight = 0xFFFF00;
    private VideoPreviewActivity activity;
    private boolean bIRCutLight = false;
    private boolean bLaserLight = false;
    private static final String C353_Key_Action = "android.intent.action.KEY_EVENT";
    private MCUApplication mcu;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-UNIR5A1");
    }

    @Override
    public void init(Context context) {
        this.context = context;
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.pttHdxEnable = true;
        this.displayScale = "4/3";
        this.floatingFunction = false;
        this.startActivity = 1;
        // The list is rebuilt on every init, so calling init again does not add the key event a
        // second time.
        mBcstEvents = new ArrayList<>();
        //实体自定义PTT按键，本地手机按钮自定义
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), C353_Key_Action));
    }

    @Override
    public int getCamera1Index(int cameraIndex) {
        // Camera index 0 opens camera1 index 2. Every other index keeps the default mapping.
        if (cameraIndex == 0) {
            return 2;
        }
        return ICameraFeature.super.getCamera1Index(cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(Key<T> key, T defaultValue) {
        // Keys are compared by reference, so only these exact constants match; for example
        // KEY_CAM1_SYSTEM_DISPLAY_ORIENTATION yields 90, and any other key falls through to the
        // interface default with defaultValue.
        if (key == KEY_VIDEO_RECORD_CAMERA1_INDEX) {
            return (T) Integer.valueOf(2);
        }
        if (key == KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        }
        if (key == KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        }
        if (key == KEY_CAM1_SYSTEM_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(90);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public void openLED(int brand, int state) {
        switch (brand) {
            case 6:
                //红蓝警示灯
                if (state == 1) {
                    // Only state 1 acts, as a button press, and each press flips the light: the
                    // first press enables the warning light, the second disables it. Any other
                    // state value does nothing.
                    if (!bRedAndBlueFlash) {
                        openOrCloseRedBlueLight(true);
                        bRedAndBlueFlash = true;
                    } else {
                        openOrCloseRedBlueLight(false);
                        bRedAndBlueFlash = false;
                    }
                }
                break;
            // Red and yellow drive the same LED but keep separate flags. Turning one on replaces
            // the colour, so the other's flag is cleared.
            case 2:
                //全黄黄光
                if (state == 1) {
                    if (!bYellowLight) {
                        // The second argument is false for both on and off; the colour alone tells
                        // the LED apart, with the off branch sending colour 0.
                        this.openOrCloseLight(yellowLight, false);
                        bYellowLight = true;
                        bRedLight = false;
                    } else {
                        this.openOrCloseLight(0, false);
                        bYellowLight = false;
                    }
                }
                break;
            case 1:
                //红光
                if (state == 1) {
                    if (!bRedLight) {
                        this.openOrCloseLight(redLight, false);
                        bRedLight = true;
                        bYellowLight = false;
                    } else {
                        this.openOrCloseLight(0, false);
                        bRedLight = false;
                    }
                }
                break;
            case 4:
                //激光灯
                if (state == 1) {
                    if (!bLaserLight) {
                        this.openOrCloseLaserLight(true);
                        bLaserLight = true;
                    } else {
                        this.openOrCloseLaserLight(false);
                        bLaserLight = false;
                    }
                }
                break;
            case 7:
                //在夜视状态下点击该键可关闭夜视
                if (state == 1) {
                    if (!bIRCutLight) {
                        this.openIRCUT();
                        bIRCutLight = true;
                        // Night vision index 1 is recorded when IR is switched on and 2 when it is
                        // switched off. Event 3208 is posted after either branch.
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                    } else {
                        this.closeIRCUT();
                        bIRCutLight = false;
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                    }
                    EventBusCustom.post(3208);
                }

                break;
        }
    }

    /**
     * Left empty, so lights here are switched off only by a second press in openLED.
     */
    @Override
    public void closeLED(int brand) {

    }

    @Override
    public void openIRCUT() {
        //去除红外滤光片，这样摄像头可以看清红外暗处成像
        InfraredBrightness(80, true);
        // The colour effect is switched together with the filter; closeIRCUT passes false and
        // brightness 0 to undo both.
        PhlMgr.getInst().chooseColorEffect(this.context, true);
    }

    @Override
    public void closeIRCUT() {
        //增加红外滤光片，这样摄像头无法看到红外成像
        InfraredBrightness(0, false);
        PhlMgr.getInst().chooseColorEffect(this.context, false);
    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void closeAutoIR() {

    }

    @Override
    public void exitAppCloseLed() {
    }

    /**
     * Static, so it is shared by every instance. A failed lookup leaves it null and is not cached,
     * so the next call looks the service up again.
     */
    private static MmiService mService;

    private void openOrCloseRedBlueLight(boolean isOpen) {
        if (getService() == null) return;
        try {
            getService().setWarningLightEnabled(isOpen);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void openOrCloseLaserLight(boolean isOpen) {
        if (getService() == null) return;
        try {
            getService().setLaserLightEnabled(isOpen);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void openOrCloseLight(int color, boolean isOpen) {
        if (getService() == null) return;
        try {
            getService().setLedColor(color, isOpen);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The filter is set before the fill light; a RemoteException on the first call skips the
     * brightness call.
     */
    private void InfraredBrightness(int brightness, boolean isOpen) {
        if (getService() == null) return;
        try {
            getService().setIRCutEnabled(isOpen);//红外滤光片
            getService().setInfraredBrightness(brightness);//红外补光
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static IBinder getServiceBinder() {
        IBinder service = null;
        try {
            // Uses reflection because ServiceManager is not part of the public SDK. Any failure is
            // printed and null is returned, which the callers treat as no service.
            service = (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "MmiService");
        } catch (Exception e) {

            e.printStackTrace();
        }

        return service;
    }

    private static MmiService getService() {
        if (mService == null) {
            mService = MmiService.Stub.asInterface(getServiceBinder());
        }
        return mService;
    }
}
