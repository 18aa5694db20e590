/*
 * Adapts the peripheral layer to two related models by mapping hardware key codes to system
 * actions and by driving the status LED, infrared lamp and IR-cut filter through the DeviceManager
 * singleton. init must run first: it stores the context and application object, sets inherited
 * display and PTT options, and builds the key table. The status LED colour comes from
 * getLedColorRgb, which reads the charging state and the shared recording and audio flags. The
 * photo flash and battery updates return the LED to the colour derived from that shared data.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.lovdream.devicemanager.DeviceManager;
import com.mivibex.common.EventBusCustom;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.system.CBattery;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;

/**
 * 
 * C350定制
 *
 */
public class C350Phl extends IPhl implements ICameraFeature, IOtherFeature {

    private Context context;
    private MCUApplication mcu;

    /**
     * Static so other code can test the model without an instance; two model strings are accepted.
     */
    public static boolean isC350() {
        return Build.MODEL.equals("C350") || Build.MODEL.equals("DSJ-HECH1A1");
    }

    @Override
    public boolean isMatchDevice() {
        return isC350();
    }

    @Override
    public void init(Context context) {
        this.context = context;
        this.mcu = (MCUApplication)context.getApplicationContext();
        this.pttHdxEnable = true;
        // The 4/3 display scale is set on every accepted model except the second one, where
        // displayScale keeps its inherited value.
        if (!Build.MODEL.equals("DSJ-HECH1A1")) {
            this.displayScale = "4/3";
        }
        this.floatingFunction = false;
        this.startActivity = 1;
        mKeyEvents = new ArrayList<>();
        // Each entry holds a key code, an event kind and the action it fires. The same key can
        // appear twice with different kinds: key 284 of kind 3 sends SOS, while kind 1 sends LED
        // control with parameters 7 and 1, the pair that openLED treats as the IR toggle.
        mKeyEvents.add(new PhlKeyEvent(27, 1, new SystemAction("sys.snapshot")));
        mKeyEvents.add(new PhlKeyEvent(130, 1, new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(173, 1, new SystemAction("sys.record.audio")));
        mKeyEvents.add(new PhlKeyEvent(89, 1, new SystemAction("sys.mark.file")));
        mKeyEvents.add(new PhlKeyEvent(284, 3, new SystemAction("sys.sos")));
        mKeyEvents.add(new PhlKeyEvent(284, 1, new SystemAction("sys.led.control", new PhlLedParams(7, 1))));
        mKeyEvents.add(new PhlKeyEvent(286, 3, new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(286, 4, new SystemAction("sys.ptt.end")));
    }

    @Override
    public int getCamera1Index(int index) {
        // Logical camera 0 maps to hardware index 2 for Camera1; other indices keep the default
        // mapping.
        if (index == 0) {
            return 2;
        }
        return ICameraFeature.super.getCamera1Index(index);
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        if (cameraIndex == 1) {
            return 270;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T _default) {
        if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, _default);
    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void openLED(int type, int mode) {
        // Type 1 reacts only in mode 2, where it runs the photo flash, and type 7 reacts only in
        // mode 1, where it toggles infrared; everything else is ignored.
        if (type == 1) {
            if (mode == 2) {
                takePhotoLed();
            }
        } else if (type == 7) {
            if(mode == 1) {
                // The current IR-cut state read from DeviceManager decides the direction, so each
                // call flips it. Turning infrared off sets brightness 0, camera mode 1 and
                // night-vision index 2; turning it on sets brightness 8, camera mode 0 and index
                // 1. The camera mode changes only while the application's camera index is 0.
                if(DeviceManager.getInstance().isIRCutEnabled()) {
                    //设置红外球泡灯亮度
                    DeviceManager.getInstance().setInfraredBrightness(0);
                    //设置IRCUT状态
                    DeviceManager.getInstance().setIRCutEnabled(false);
                    if(mcu.getCameraIndex() == 0) {
                        DeviceManager.getInstance().setCameraMode(1);
                    }
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                } else {
                    //设置红外球泡灯亮度
                    DeviceManager.getInstance().setInfraredBrightness(8);
                    //设置IRCUT状态
                    DeviceManager.getInstance().setIRCutEnabled(true);
                    if(mcu.getCameraIndex() == 0) {
                        DeviceManager.getInstance().setCameraMode(0);
                    }
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                }
                // Posted after either branch. openIRCUT and closeIRCUT below change the hardware
                // the same way, but neither of them updates the night-vision index or posts this
                // event.
                EventBusCustom.post(3208);
            }
        }
    }

    @Override
    public void closeLED(int type) {

    }

    @Override
    public void openIRCUT() {
        // Does nothing when IR-cut is already on, so a repeat call changes nothing.
        if(!DeviceManager.getInstance().isIRCutEnabled()) {
            //设置红外球泡灯亮度
            DeviceManager.getInstance().setInfraredBrightness(8);
            //设置IRCUT状态
            DeviceManager.getInstance().setIRCutEnabled(true);
            if(mcu.getCameraIndex() == 0) {
                DeviceManager.getInstance().setCameraMode(0);
            }
        }
    }

    @Override
    public void closeIRCUT() {
        if(DeviceManager.getInstance().isIRCutEnabled()) {
            //设置红外球泡灯亮度
            DeviceManager.getInstance().setInfraredBrightness(0);
            //设置IRCUT状态
            DeviceManager.getInstance().setIRCutEnabled(false);
            if(mcu.getCameraIndex() == 0) {
                DeviceManager.getInstance().setCameraMode(1);
            }
        }
    }

    @Override
    public void closeAutoIR() {

    }

    @Override
    public void exitAppCloseLed() {
        // Colour 0 switches the status LED off when the app exits.
        DeviceManager.getInstance().setLedColor(0, false);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... params) {
        // A battery update is consumed here: the LED is set to the colour getLedColorRgb derives,
        // and returning true stops default handling. params[0] must hold an Integer, or the cast
        // throws.
        if (action == IOtherFeature.Action.CUSTOM_RECV_UNIT_BATTERY) {
            int battery = (int) params[0];
            DeviceManager.getInstance().setLedColor(getLedColorRgb(mcu),false);
            return true;
        }
        return IOtherFeature.super.interceptOtherAction(action, params);
    }

    public void takePhotoLed(){
        // Runs on its own thread because it sleeps: the LED goes off, red, then off for 300 ms
        // each, and finally shows the status colour, about 900 ms in all. An interrupt during a
        // sleep skips the remaining steps and leaves the LED in whatever state it had reached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceManager.getInstance().setLedColor(0,false);
                    Thread.sleep(300);
                    DeviceManager.getInstance().setLedColor(0xff0000,false);
                    Thread.sleep(300);
                    DeviceManager.getInstance().setLedColor(0,false);
                    Thread.sleep(300);
                    DeviceManager.getInstance().setLedColor(getLedColorRgb(context),false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static int getLedColorRgb(Context context) {
        MPUApplication mPUApplication = ((MCUApplication)(context.getApplicationContext())).getMPUApplication();
        // Switches the LED off as a side effect, so it stays dark until the caller sets the
        // returned colour.
        DeviceManager.getInstance().setLedColor(0,false);
        boolean isCharge = ((CBattery) SysMgr.getInst().getUnit(CBattery.class.getName())).isCharge();
        // Colours are 0xRRGGBB. Recording is checked before audio, so a charging device with both
        // flags set gets 0xff00ff rather than white; with neither flag set it shows blue when
        // charging and green otherwise.
        if(isCharge){
            if (mPUApplication.getMpuShareDate().isRecord()) {
                return 0xff00ff;
            } else if (mPUApplication.getMpuShareDate().isAudio()) {
                return 0xffffff;
            } else {
                return 0xff;//蓝色
            }
        }else{
            if (mPUApplication.getMpuShareDate().isRecord()) {
                return 0xff0000;
            } else if (mPUApplication.getMpuShareDate().isAudio()) {
                return 0xffff00;
            } else {
                return 0xff00;//绿色
            }
        }
    }
}
