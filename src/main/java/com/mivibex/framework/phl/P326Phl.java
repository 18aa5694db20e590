/*
 * Adapts the shared device layer to the P326 model. isMatchDevice selects it by Build.MODEL, and
 * init sets the device flags and maps hardware key events to system actions. The camera and other
 * feature overrides answer a few keys before falling back to the defaults. The laser, the red LED,
 * a three-channel LED and the IR LED are all driven through the "IRCtrlService" binder, which is
 * found by reflection on ServiceManager and cached in a static field; a "hardware" service proxy
 * is exposed the same way. Auto IR registers a light sensor with CSensor, and
 * CUSTOM_READ_LIGHT_SENSOR turns the IR service's float reading into an IR-cut switch through
 * PhlMgr.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.IHardwareService;
import android.os.IRService;
import android.os.RemoteException;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class P326Phl extends IPhl implements ICameraFeature, IOtherFeature {

    private Context context;
    private static final String TAG = "P326Phl";

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive comparison with the device model string.
        return Build.MODEL.equals("P326");
    }

    @Override
    public void init(Context context) {
        this.context = context;
        this.pttHdxEnable = true;
        this.displayScale = "4/3";  //3/4列表，4/3拍摄分辨率
        this.floatingFunction = false;
        this.startActivity = 1;
        this.useAndroidLocation = true;
        mKeyEvents = new ArrayList<>();
        // Each PhlKeyEvent pairs a key code and a second value with a system action.
        mKeyEvents.add(new PhlKeyEvent(287, 1, new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(288, 1, new SystemAction("sys.record.audio")));
        mKeyEvents.add(new PhlKeyEvent(27, 1, new SystemAction("sys.snapshot")));
        // Key 284 appears twice, with second values 3 and 4, so the same key triggers ptt start
        // and ptt end separately.
        mKeyEvents.add(new PhlKeyEvent(284, 3, new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(284, 4, new SystemAction("sys.ptt.end")));
        mKeyEvents.add(new PhlKeyEvent(174, 3, new SystemAction("sys.mark.file")));
    }


    @Override
    public int getCamera1Index(int cameraIndex) {
        // Camera index 0 is redirected to Camera1 index 2; every other index uses the interface
        // default.
        if (cameraIndex == 0) {
            return 2;
        }
        return ICameraFeature.super.getCamera1Index(cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T value) {
        // Identity comparison, so only these exact Key constants turn on IR-cut support.
        if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        }
        if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, value);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T value) {
        if (key == IOtherFeature.KEY_CUSTOM_LIGHT_SENSOR_READ_THREAD) {
            return (T) Boolean.TRUE;
        }
        if (key == KEY_USE_TTS_BROADCAST) {
            return (T) Boolean.TRUE;
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, value);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... objs) {
        if (action == IOtherFeature.Action.CUSTOM_READ_LIGHT_SENSOR) {
            int lightSensorValue = 0;
            try {
                // Arguments are read in the order period, max, min; a missing or non-Integer
                // argument throws before the service is queried.
                int samplingPeriod = (int) objs[0];
                int maxLight = (int) objs[1];
                int minLight = (int) objs[2];
                if (P326Phl.getIRService() != null) {
                    // The float reading is scaled by 1000 and then by 10000. For example, 0.05
                    // becomes 50 and then 500000. With min 30 and max 75, the thresholds are
                    // 300000 and 750000, so that reading changes nothing. A cast of a float beyond
                    // the int range saturates at Integer.MAX_VALUE.
                    float lightSensor = P326Phl.getIRService().IRLightSensor();
                    lightSensor = lightSensor * 1000;
                    lightSensorValue = (int) (lightSensor * 10000);
                }
                // With no IR service, the value stays 0 and closes the IR cut whenever minLight is
                // positive.
                if (lightSensorValue < minLight * 10000) {
                    PhlMgr.getmPhl().closeIRCUT();
                } else if (lightSensorValue > maxLight * 10000) {
                    PhlMgr.getmPhl().openIRCUT();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Returns true even after a RemoteException, so the default handling is skipped.
            return true;
        }
        return IOtherFeature.super.interceptOtherAction(action, objs);
    }


    @Override
    public void openLED(int led, int colortemp) {
        // Index 4 is the laser, index 1 is the red LED at 255, and index 2 is the three-channel
        // LED. Any other index does nothing.
        switch (led) {
            case 4:
                try {
                    if (P326Phl.getIRService() != null) {
                        P326Phl.getIRService().LaserOn();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                try {
                    if (P326Phl.getIRService() != null) {
                        P326Phl.getIRService().setRedLED(255);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    if (P326Phl.getIRService() != null) {
                        // Channels 0 and 1 are zeroed before channel 2 is set to 255, so only
                        // channel 2 stays lit.
                        P326Phl.getIRService().BLNCTRLBrightness(0, 0);
                        P326Phl.getIRService().BLNCTRLBrightness(1, 0);
                        P326Phl.getIRService().BLNCTRLBrightness(2, 255);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void closeLED(int led) {
        switch (led) {
            case 4:
                try {
                    if (P326Phl.getIRService() != null) {
                        P326Phl.getIRService().LaserOff();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    if (P326Phl.getIRService() != null) {
                        P326Phl.getIRService().setRedLED(0);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    if (P326Phl.getIRService() != null) {
                        // All three channels are set to 0, which turns the LED fully off
                        // regardless of which channel was lit.
                        P326Phl.getIRService().BLNCTRLBrightness(0, 0);
                        P326Phl.getIRService().BLNCTRLBrightness(1, 0);
                        P326Phl.getIRService().BLNCTRLBrightness(2, 0);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void openIRCUT() {
        try {
            if (P326Phl.getIRService() != null) {
                // IR mode here only sets the IR LED brightness to 255; any failure is logged
                // rather than thrown.
                P326Phl.getIRService().IRLEDBrightness(255);
            }
        } catch (Exception e) {
            Log.d(TAG, "openIRCUT fail " + e.getMessage());
        }
        // This is outside the try block, so the color effect switches even if the brightness call
        // failed.
        PhlMgr.getInst().chooseColorEffect(context, true);
    }

    @Override
    public void closeIRCUT() {
        try {
            if (P326Phl.getIRService() != null) {
                P326Phl.getIRService().IRLEDBrightness(0);
            }
        } catch (Exception e) {
            Log.d(TAG, "closeIRCUT fail " + e.getMessage());
        }
        PhlMgr.getInst().chooseColorEffect(context, false);
    }

    @Override
    public void openAutoIR() {
        CSensor cSensor = ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName()));
        // Sampling 2 with bounds 750 and 300 are passed to CSensor unchanged.
        cSensor.registerLightSensor(2, 750, 300);
    }

    @Override
    public void closeAutoIR() {
        ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName())).unregisterLightListener();
    }

    @Override
    public void exitAppCloseLed() {
        // On exit, the laser, the three-channel LED and the red LED are turned off, and then the
        // IR LED, which also resets the color effect.
        closeLED(4);
        closeLED(2);
        closeLED(1);
        closeIRCUT();
    }

    /**
     * Lazily created static proxy shared by all instances; getHardwareService logs it under the
     * "CSensor" tag when it first creates it.
     */
    private static IHardwareService mHardwareServices;

    private static IBinder getIHardwareServiceBinder() {
        IBinder mIBinder = null;
        try {
            Class<?> mServiceManager = Class
                    .forName("android.os.ServiceManager");

            Method mMethod = mServiceManager.getMethod("getService",
                    new Class[]{String.class});
            // Reflection reaches ServiceManager, which is outside the public SDK. Any failure is
            // printed and yields null.
            mIBinder = (IBinder) mMethod.invoke(null, "hardware");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mIBinder;
    }

    public static IHardwareService getHardwareService() {
        if (mHardwareServices == null) {
            mHardwareServices = IHardwareService.Stub
                    .asInterface(getIHardwareServiceBinder());
            Log.d("CSensor", "mHardwareServices : " + mHardwareServices);
        }
        return mHardwareServices;
    }

    private static IRService mIRServices;

    private static IBinder getIRServiceServiceBinder() {
        IBinder mIBinder = null;
        try {
            Class<?> mServiceManager = Class
                    .forName("android.os.ServiceManager");

            Method mMethod = mServiceManager.getMethod("getService",
                    new Class[]{String.class});
            mIBinder = (IBinder) mMethod.invoke(null, "IRCtrlService");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mIBinder;
    }

    public static IRService getIRService() {
        // A null binder makes asInterface return null, so the field stays null and the next call
        // tries the lookup again.
        if (mIRServices == null) {
            mIRServices = IRService.Stub
                    .asInterface(getIRServiceServiceBinder());
        }
        return mIRServices;
    }
}
