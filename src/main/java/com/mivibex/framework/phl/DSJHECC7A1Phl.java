/*
 * Device profile for the DSJ-HECC7A1 model. init sets the profile flags, registers one key-event
 * broadcast mapping and binds a remote device-manager service. Every LED, infrared and sensor call
 * goes through that service's binder interface, which the connection callbacks store in a shared
 * field, and each call does nothing until the service is bound. Camera rotation and feature
 * lookups return fixed values for a few indexes or keys and defer to the interface defaults
 * otherwise. Automatic IR runs a background thread that polls the proximity sensor every 500 ms
 * while a volatile flag is set, and the manual IR toggle in openLED is ignored while that flag is
 * on.
 */
package com.mivibex.framework.phl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.hech5.devicemanager.ILovServiceh5;
import com.mivibex.common.EventBusCustom;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

public class DSJHECC7A1Phl extends IPhl implements ICameraFeature, IOtherFeature {

    /**
     * Built from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    private MCUApplication mcu;
    private Context mContext;
    /**
     * Paired with the sys.customized action in init.
     */
    private final String KEY_ACTION = "android.intent.action.KEY_EVENT";
    /**
     * Set and cleared only by the connection callbacks: null before binding completes and after a
     * disconnect, so every caller checks it first.
     */
    private ILovServiceh5 iLovServiceh5 = null;
    /**
     * Written from UI-side calls and read by the polling thread, hence volatile; cleared by both
     * closeAutoIR and exitAppCloseLed.
     */
    private volatile boolean isOpenAutoIR = false;
    /**
     * Identifies the one polling thread allowed to keep looping; replacing it makes any older
     * thread exit at its next check.
     */
    private volatile Thread autoIRThread;

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive match on the build model string.
        return Build.MODEL.equals("DSJ-HECC7A1");
    }

    @Override
    public void init(Context context) {
        mContext = context;
        // Assumes the application object is an MCUApplication; any other type throws
        // ClassCastException here.
        mcu = (MCUApplication) context.getApplicationContext();
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;

        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), KEY_ACTION));
        // Binding is asynchronous, so LED and IR calls made right after init are silently skipped
        // until onServiceConnected runs.
        startApiService();
    }

    @Override
    public void exitAppCloseLed() {
        isOpenAutoIR = false;
    }

    @Override
    public int getCamera1Rotation(int cameraIndex) {
        if (cameraIndex == 1) {
            return 270;
        }
        // Camera index 1 gets 270 under Camera1 and 90 under Camera2 (see below); every other
        // index uses the interface default.
        return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        if (cameraIndex == 1) {
            return 90;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraIndex);
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean isCamera2) {
        // Example: Camera2 index 0 gives 270 and index 1 gives 180; Camera1 index 1 gives 270,
        // while Camera1 index 0 falls through to the default.
        if (isCamera2) {
            if (cameraIndex == 0) {
                return 270;
            } else if (cameraIndex == 1) {
                return 180;
            }
        } else {
            if (cameraIndex == 1) {
                return 270;
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, isCamera2);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Keys are compared by reference, so only the shared constant instances match; the cast
        // relies on each key's type parameter being the boxed type returned.
        if (key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) (Integer) 0;
        }
        if (key == KEY_SUPPORT_IRCUT) {
            return (T) (Boolean) true;
        }
        if (key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T) (Boolean) true;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if (key == KEY_POWER_ON_EVENT_DELAY_TIME) {
            return (T) (Integer) 1000;
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public void openLED(int color, int ledstatus) {
        // Only one ledstatus per color acts: colors 1 and 2 flash with status 2, color 3 lights
        // with status 1, color 7 toggles IR with status 4; any other pair does nothing.
        switch (color) {
            case 1: {
                if (ledstatus == 2) {
                    controlLedFlash(0xffff0000, 500, 300);
                }
            }
            break;
            case 2: {
                if (ledstatus == 2) {
                    controlLedFlash(0xffffff00, 500, 300);
                }
            }
            break;
            case 3: {
                if (ledstatus == 1) {
                    controlLed(0xff00ff00, false);
                }
            }
            break;
            case 7: {
                // Manual infrared toggle, ignored while automatic IR is running
                if (ledstatus == 4) {
                    if (isOpenAutoIR) {
                        return;
                    }
                    // The toggle follows the state reported by the service. When unbound this
                    // reads false, so the open branch runs, and the night-vision index is still
                    // set to 1 and the event posted.
                    if (!isInfraredOpen()) {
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
    public void closeLED(int color) {
        // The color argument is ignored; every call sends color 0 with the off flag.
        controlLed(0x00000000, false);
    }

    @Override
    public void openIRCUT() {
        // Copied to a local so a disconnect between the check and the calls cannot null the
        // reference mid-use.
        ILovServiceh5 service = iLovServiceh5;
        if (service != null) {
            try {
                // The three calls share one try, so a RemoteException on the first skips the
                // brightness and mode calls.
                service.setIRCutEnabled(true);
                service.setInfraredBrightness(10);
                service.setCameraMode(1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void closeIRCUT() {
        ILovServiceh5 service = iLovServiceh5;
        if (service != null) {
            try {
                service.setIRCutEnabled(false);
                service.setInfraredBrightness(0);
                service.setCameraMode(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openAutoIR() {
        // The flag is set before the thread starts so its first loop check passes; a repeated call
        // starts a new thread, and the old one exits because autoIRThread no longer points to it.
        isOpenAutoIR = true;
        controlAutoIR();
    }

    @Override
    public void closeAutoIR() {
        isOpenAutoIR = false;
    }

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            iLovServiceh5 = ILovServiceh5.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            iLovServiceh5 = null;
        }
    };

    private void startApiService() {
        Intent serverIntent = new Intent();
        serverIntent.setComponent(new ComponentName("com.hech5.devicemanager", "com.hech5.devicemanager.DeviceManagerService"));
        mContext.bindService(serverIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns false both when unbound and on a remote failure, so callers cannot tell closed from
     * unknown.
     */
    private boolean isInfraredOpen() {
        ILovServiceh5 service = iLovServiceh5;
        if (service != null) {
            try {
                return service.isInfraredOpen();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    // Polls the proximity sensor and switches the IR cut by the averaged reading
    private void controlAutoIR() {
        // The field is assigned before start() runs, so the new thread already sees itself as the
        // current one.
        autoIRThread = new Thread(() -> {
            // The loop ends within one 500 ms sleep after closeAutoIR clears the flag, or after
            // a later openAutoIR starts the thread that replaces it.
            while (isOpenAutoIR && Thread.currentThread() == autoIRThread) {
                try {
                    ILovServiceh5 service = iLovServiceh5;
                    if (service != null) {
                        int temp=0;
                        // Six readings are summed and integer-divided by 6. Example: 0,0,0,0,0,5
                        // gives 5/6 = 0 and opens IR if it is closed; a sum of 54 gives 9, above
                        // 8, and closes it if open; averages 1 to 8 leave the state unchanged.
                        for(int i=0;i<6;i++){
                            temp = temp + service.getProximitySensorValue();
                            // The log line makes its own extra sensor read, so the logged number
                            // is not one of the six summed.
                            Log.d(TAG, "getProximitySensorValue:" + service.getProximitySensorValue());
                        }
                        if (temp/6 == 0 && !isInfraredOpen()){
                            openIRCUT();
                        }else if(temp/6 > 8 && isInfraredOpen()){
                            closeIRCUT();
                        }

                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                try {

                    // Also runs while unbound, so the thread keeps checking every 500 ms until the
                    // service connects.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        autoIRThread.start();
    }

    private void controlLedFlash(int colorValue, int flashTime, int interval) {
        // No-op while unbound; remote errors are printed and dropped.
        if (iLovServiceh5 != null) {
            try {
                iLovServiceh5.setFlash(colorValue, flashTime, interval);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void controlLed(int color, boolean onOrOff) {
        if (iLovServiceh5 != null) {
            try {
                iLovServiceh5.setLedColor(color, onOrOff);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
