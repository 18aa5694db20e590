/*
 * Adapts the shared device layer to the P302 model. isMatchDevice selects it by Build.MODEL, and
 * init sets the device flags and registers one broadcast event. The camera, other and UI feature
 * overrides answer a few keys and fall back to the interface defaults for the rest. Laser and
 * IR-cut control use two system binders, "hardware" and "IRCtrlService", which are looked up by
 * reflection on ServiceManager and cached in static fields. Auto IR registers a light sensor with
 * CSensor. The CUSTOM_READ_LIGHT_SENSOR action parses the hardware service's light string and
 * opens or closes the IR cut through PhlMgr's current device object.
 */
package com.mivibex.framework.phl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.IHardwareService;
import android.os.IRService;
import android.os.RemoteException;

import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class P302Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {

    private Context context;
    //拍照\拍摄视频 按键广播
    private static final String P302_Key_Action = "android.intent.action.GLOBAL_BUTTON";
    /**
     * Records whether the laser (LED index 4) was last switched on. It is static, so all instances
     * share it. It is set even when the IR service is null, but stays unchanged if the remote call
     * throws.
     */
    public static boolean laserLightState = false;

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive match, so a model string such as "p302" or "P302A" does not select
        // this class.
        return Build.MODEL.equals("P302");
    }

    @Override
    public void init(Context context) {
        this.context = context;
        this.pttHdxEnable = true;
        this.displayScale = "4/3";
        this.floatingFunction = false;
        this.startActivity = 1;
        this.nightVisionIndex = 2;
        mBcstEvents = new ArrayList<>();
        // The global button broadcast is mapped to the "sys.customized" system action, which is
        // this device's only registered event.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), P302_Key_Action));
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T value) {
        // Keys are compared by identity, so only the very same Key constant matches here.
        if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        }
        if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        }
        if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        }
        // Any other key gets the interface default for the caller's value.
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
                // Arguments arrive in the order period, max, min. A missing or non-Integer
                // argument throws before any service call.
                int samplingPeriod = (int) objs[0];
                int maxLight = (int) objs[1];
                int minLight = (int) objs[2];
                // Both services must be present even though only the hardware service is read.
                // Otherwise the value stays 0, which falls below any positive minimum and closes
                // the IR cut.
                if (P302Phl.getIRService() != null && P302Phl.getHardwareService() != null) {
                    String lightValueStr = P302Phl.getHardwareService().getLightSenseValue();
                    String[] sum = lightValueStr.split(":");
                    // Takes the text after the first ':' up to the next space. For example, a
                    // reply "lux:52 x" yields 52.
                    lightValueStr = sum[1].split(" ")[0];
                    lightSensorValue = Integer.parseInt(lightValueStr);
                }
                // Thresholds are scaled by 10000. With minLight 90 and maxLight 100, readings
                // below 900000 close the IR cut and readings above 1000000 open it. Readings in
                // between leave it unchanged, which gives a hysteresis band.
                if (lightSensorValue < minLight * 10000) {
                    PhlMgr.getmPhl().closeIRCUT();
                } else if (lightSensorValue > maxLight * 10000) {
                    PhlMgr.getmPhl().openIRCUT();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Returns true even after a RemoteException, so the default handling never runs for
            // this action.
            return true;
        }
        return IOtherFeature.super.interceptOtherAction(action, objs);
    }


    @Override
    public void openLED(int led, int colortemp) {
        // Only LED index 4, the laser, is handled here. Any other index is ignored.
        if (led == 4) {
            try {
                if (P302Phl.getIRService() != null) {
                    P302Phl.getIRService().LaserOn();
                }
                laserLightState = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void closeLED(int led) {
        if (led == 4) {
            try {
                if (P302Phl.getIRService() != null) {
                    P302Phl.getIRService().LaserOff();
                }
                laserLightState = false;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openIRCUT() {
        try {
            IHardwareService hardwareService = P302Phl.getHardwareService();
            if (hardwareService != null) {
                // The infrared LED is enabled first, and then the IR cut is reversed.
                hardwareService.setInfraredLedEnabled(true);
            }
            if (P302Phl.getIRService() != null) {
                //执行IRCUT切换
                P302Phl.getIRService().IRCUTReverse();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // This sits outside the try block, so the color effect switches even when a remote call
        // fails.
        PhlMgr.getInst().chooseColorEffect(context, true);
    }

    @Override
    public void closeIRCUT() {
        try {
            IHardwareService hardwareService = P302Phl.getHardwareService();
            if (hardwareService != null) {
                hardwareService.setInfraredLedEnabled(false);
            }
            if (P302Phl.getIRService() != null) {
                P302Phl.getIRService().IRCUTForward();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        PhlMgr.getInst().chooseColorEffect(context, false);
    }

    @Override
    public void openAutoIR() {
        CSensor cSensor = ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName()));
        // The three numbers go to CSensor unchanged; P326 makes the same call with 750 and 300.
        cSensor.registerLightSensor(2, 100, 90);
    }

    @Override
    public void closeAutoIR() {
        ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName())).unregisterLightListener();
    }

    @Override
    public void exitAppCloseLed() {
        // Turns the laser off, then closes the IR cut, which also resets the color effect to
        // non-IR.
        closeLED(4);
        closeIRCUT();
    }


    /**
     * Proxy created lazily by getHardwareService and shared by every instance because it is
     * static.
     */
    private static IHardwareService mHardwareServices;

    /**
     * ServiceManager is not in the public SDK, so it is reached by reflection. Any failure is
     * printed and yields null.
     */
    private static IBinder getIHardwareServiceBinder() {
        IBinder mIBinder = null;
        try {
            Class<?> mServiceManager = Class
                    .forName("android.os.ServiceManager");

            Method mMethod = mServiceManager.getMethod("getService",
                    new Class[]{String.class});
            mIBinder = (IBinder) mMethod.invoke(null, "hardware");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mIBinder;
    }

    public static IHardwareService getHardwareService() {
        // A null binder makes the standard AIDL asInterface return null, so the cache stays empty
        // and the lookup is retried on the next call.
        if (mHardwareServices == null) {
            mHardwareServices = IHardwareService.Stub
                    .asInterface(getIHardwareServiceBinder());
        }
        return mHardwareServices;
    }

    /**
     * Cached proxy for "IRCtrlService", filled lazily by getIRService in the same way as the
     * hardware proxy.
     */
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
        if (mIRServices == null) {
            mIRServices = IRService.Stub
                    .asInterface(getIRServiceServiceBinder());
        }
        return mIRServices;
    }

    /**
     * Polls the light value every samplingPeriod seconds and switches the IR cut until runningFlag
     * is cleared. The flag is checked once per loop, and an interrupt only ends the current sleep
     * early.
     */
    class P322ReadLightThread extends Thread {

        public boolean runningFlag = true;
        private int maxLight;   //最大亮度阀值
        private int minLight;   //最小亮度阀值
        private int samplingPeriod; //采样周期

        public P322ReadLightThread(int samplingPeriod, int maxLight, int minLight) {
            this.samplingPeriod = samplingPeriod;
            // Thresholds are pre-scaled here, so maxLight 100 becomes 1000000. run then compares
            // raw readings directly.
            this.maxLight = maxLight * 10000;
            this.minLight = minLight * 10000;
        }

        public void run() {
            while (runningFlag) {
                try {
                    int lightSensorValue = 0;
                    // Unlike interceptOtherAction, this loop needs only the hardware service to be
                    // present.
                    if (P302Phl.getHardwareService() != null) {
                        String lightValueStr = P302Phl.getHardwareService().getLightSenseValue();
                        String[] sum = lightValueStr.split(":");
                        lightValueStr = sum[1].split(" ")[0];
                        lightSensorValue = Integer.parseInt(lightValueStr);
                    }
                    if (lightSensorValue < minLight) {
                        PhlMgr.getmPhl().closeIRCUT();
                    } else if (lightSensorValue > maxLight) {
                        PhlMgr.getmPhl().openIRCUT();
                    }
                    // The period is in seconds, so samplingPeriod 2 sleeps 2000 ms.
                    Thread.sleep(samplingPeriod * 1000);
                } catch (RemoteException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getSixPalaceGideCol(Activity currenActivity) {
        // Three columns by two rows fill the six-cell grid.
        return 3;
    }

    @Override
    public int getSixPalaceGridRow(Activity currenActivity) {
        return 2;
    }

    @Override
    public int getSixPalaceGridViewSpacing() {
        return 20;
    }

    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
        // The LOGIN item uses size 12; every other type uses 14.
        if (type.equals(SixPalaceItem.Type.LOGIN)) {
            return 12;
        }
        return 14;
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T value) {
        // The online-device layout and the fragment get weights 4 and 6.
        if (key == VideoPreviewFragment_onlineDeviceLayout_LayoutParam_weight) {
            return (T) Float.valueOf(4);
        }
        if (key == VideoPreviewFragment_fragment_LayoutParam_weight) {
            return (T) Float.valueOf(6);
        }
        if (key == SideBar_paint_setTextSize) {
            return (T) Integer.valueOf(8);
        }
        if (key == KEY_HIDE_LOCATION_INFO) {
            return (T) Boolean.valueOf(true);
        }
        if (key == MainBaseActivity_onResume_Orientation_Landscape) {
            return (T) Boolean.valueOf(true);
        }
        return IUIFeature.super.getUIGlobalFeature(key, value);
    }

    //IUIFeature
    @Override
    public float getShowMapOrPTZPopupWindowWidthScale(float defaultValue) {
        // The default scale is ignored; the width scale is always 0.4.
        return 0.4f;
    }

    @Override
    public float getSideBarXPos(int defaultValue, float density) {
        // Both arguments are ignored, giving a constant x of 5.
        return 5;
    }

    @Override
    public float getSideBarYPos(int index, float density) {
        // Density is ignored. Index 0 gives 7, index 1 gives 15 and index 2 gives 22, so items
        // after the first are spaced 7 apart from a base of 8.
        if (index == 0) {
            return 7;
        } else {
            return 8 + index * 7;
        }
    }
}
