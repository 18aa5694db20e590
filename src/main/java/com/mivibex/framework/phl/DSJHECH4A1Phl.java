/*
 * Device profile for the DSJ-HECH4A1 model. init binds the same remote device-manager service and
 * maps hardware-key broadcast actions to system actions. The IR state is kept locally in
 * isIRCutOpen: openIRCUT and closeIRCUT flip it, refresh whichever camera backend is active
 * (Camera2Proxy or CameraHolder, chosen by a share-data flag) and then set infrared brightness and
 * camera mode through the service. getCamera2Index and the IR-status feature key read that flag,
 * so the Camera2 id follows the IR state. Automatic IR runs a polling thread that idles while no
 * camera is open and toggles IR on proximity-sensor thresholds.
 */
package com.mivibex.framework.phl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.hech5.devicemanager.ILovServiceh5;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;

public class DSJHECH4A1Phl extends IPhl implements ICameraFeature {

    /**
     * The key actions below pair with the system actions registered in init; SOS_UP and AUDIO_UP
     * are not registered there.
     */
    public static final String PTT_DOWN = "com.lynknex.intent.action.PTT_START";
    public static final String PTT_UP = "com.lynknex.intent.action.PTT_STOP";
    public static final String SNAPSHOT_DOWN = "android.lynknex.action.CAMERA.down";
    public static final String SNAPSHOT_UP = "android.lynknex.action.CAMERA.up";
    private final String TAG = "DSJHECH4A1Phl";
    private static final String SOS_DOWN = "com.lynknex.intent.action.EMERGENCY_START";
    private static final String SOS_UP = "com.lynknex.intent.action.EMERGENCY_STOP";
    private static final String AUDIO_DOWN = "android.lynknex.action.AUDIO.down";
    public static final String VIDEO_DOWN = "android.lynknex.action.VIDEO.down";
    public static final String VIDEO_UP = "android.lynknex.action.VIDEO.up";
    private static final String AUDIO_UP = "android.lynknex.action.AUDIO.up";
    private static final String MARK = "android.lynknex.action.EVIDENCE.mark";

    private MCUApplication mcu;
    private MPUApplication mpu;
    private ILovServiceh5 iLovServiceh5;
    /**
     * Local mirror of the IR state, written only by openIRCUT and closeIRCUT and never read back
     * from the service; volatile because the polling thread reads it.
     */
    private volatile boolean isIRCutOpen;
    private volatile boolean isAutoIrOpen;
    /**
     * Only the thread stored here keeps looping; assigning a new one makes an older thread stop at
     * its next check.
     */
    private volatile Thread autoIrThread;


    @Override
    public void init(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
        // The MPU application must already be available from the MCU application when init runs.
        mpu = mcu.getMPUApplication();
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        // Binding is asynchronous, so service calls stay no-ops until onServiceConnected stores
        // the interface.
        startApiService();
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), VIDEO_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SNAPSHOT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SNAPSHOT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_DOWN));
        // The same SOS_DOWN action is registered for both sys.sos and sys.upload.video.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), SOS_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), MARK));
    }

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-HECH4A1");
    }

    @Override
    public void openLED(int color, int ledstatus) {

        // ledstatus is ignored by every case here. Colors 1 and 2 flash with 300 and 300, 3 sets
        // green with the off flag, 7 toggles IR, 5 defers to FlashUtils; any other color does
        // nothing.
        switch (color) {
            case 1: {
                setFlash(Color.RED, 300, 300);
            }
            break;
            case 2: {
                setFlash(Color.YELLOW, 300, 300);
            }
            break;
            case 3: {
                    setLedColor(Color.GREEN, false);
            }
            break;
            case 7: {
                // Manual infrared toggle, only for the main camera and not while automatic IR is running
                if(isAutoIrOpen){
                    return;
                }
                // Only camera index 0 can toggle IR; openIRCUT applies the same check.
                if(mcu.getCameraIndex() != 0){
                    return;
                }
                // The toggle reads the local flag rather than asking the service.
                if(isIRCutOpen){
                    closeIRCUT();
                    mpu.getMpuShareDate().setNightVisionIndex(2);
                }else{
                    openIRCUT();
                    mpu.getMpuShareDate().setNightVisionIndex(1);
                }
                EventBusCustom.post(3208);
            }
            break;

            case 5:{
                FlashUtils.getInstance(mcu).setFlashModel();
            }
            break;

        }

    }

    /**
     * Intentionally empty: closeLED leaves the LEDs as they are on this model.
     */
    @Override
    public void closeLED(int color) {

    }

    @Override
    public void exitAppCloseLed() {
        // Only stops the auto IR loop; the IR cut stays in whatever state it is in.
        isAutoIrOpen = false;
    }

    @Override
    public <T> T getCameraGlobalFeature(Key<T> key, T defaultValue) {
        if (key == KEY_SUPPORT_IRCUT || key == KEY_SUPPORT_AUTO_IRCUT || key == KEY_HAS_AF_CAMERA) {
            return (T) (Boolean) true;
        }
        if (key == KEY_CAMERA_PHOTO_NEED_MIRROR) {
            // Mirroring is true only for camera index 1; other indexes reach the interface default
            // rather than false.
            if(mcu.getCameraIndex() == 1){
                return (T) (Boolean) true;
            }
        } else if (key == KEY_CURRENT_IR_CAMERA_STATUS) {
            // Reports the local flag, so it reflects the last openIRCUT or closeIRCUT and not a
            // query to the service.
            return (T) (Boolean) isIRCutOpen;
        } else if (key == KEY_CAM2_OPEN_RESET_IR) {
            return (T) (Boolean) false;
        } else if(key == KEY_NIGHT_VISION_OFF_INDEX){
            return (T) (Integer) 2;
        } else if (key == KEY_IR_TYPE_CAMERA) {
            return (T) (Boolean) true;
        }

        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public int getCamera1Index(int currentCameraIndex) {
        // Example: index 0 maps to 2 and index 4 maps to 0; every other index uses the default.
        if (currentCameraIndex == 0) {
            return 2;
        } else if (currentCameraIndex == 4) {
            return 0;
        }

        return ICameraFeature.super.getCamera1Index(currentCameraIndex);
    }

    @Override
    public String getCamera2Index(String[] cameraIds, int currentCameraIndex) {
        // The IR camera is used while the IR cut is open
        if (isIRCutOpen) {
            // Returned regardless of cameraIds, so with IR open index 4 also yields "3", not "0".
            return "3";
        }
        if (currentCameraIndex == 0) {
            return "2";
        } else if (currentCameraIndex == 4) {
            return "0";
        }
        return ICameraFeature.super.getCamera2Index(cameraIds, currentCameraIndex);
    }

    @Override
    public int getDefaultCameraRenderRotation(int camIndex) {
        // Indexes 1 and 4 render unrotated; others use the default.
        if (camIndex == 1 || camIndex == 4) {
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(camIndex);
    }

    @Override
    public int getCamera1Rotation(int cameraIndex) {
        if (cameraIndex == 1) {
            return 90;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        if (cameraIndex == 1) {
            return 270;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraIndex);
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    @Override
    public boolean needCamera1Mirror(int currentCameraIndex) {
        if (currentCameraIndex == 1) {
            return true;
        }
        return ICameraFeature.super.needCamera1Mirror(currentCameraIndex);
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean isCamera2) {
        if (isCamera2) {
            if (cameraIndex == 0 || cameraIndex == 4) {
                // Under Camera2, indexes 0 and 4 give 270; under Camera1 only index 1 overrides,
                // with 90.
                return 270;
            }
        } else {
            if (cameraIndex == 1) {
                return 90;
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, isCamera2);
    }

    @Override
    public void openIRCUT() {
        // Precondition: main camera (index 0); for any other camera the call does nothing and the
        // flag stays as it was.
        if(mcu.getCameraIndex() != 0){
            return;
        }
        // The share-data flag picks the backend; the Camera2 refresh takes no argument while the
        // Camera1 refresh gets 3 here and 2 on close.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            if (Camera2Proxy.getInstance().getCount() > 0) {
                if (!isIRCutOpen) {
                    // The flag is set before the refresh, so any Camera2 id lookup through
                    // getCamera2Index during the refresh already sees IR as open.
                    isIRCutOpen = true;
                    Camera2Proxy.getInstance().refreshCamera();
                    // The render is restarted only while the preview activity exists.
                    if (mcu.getVideoPreviewActivity() != null) {
                        mcu.getVideoPreviewActivity().getCameraUtil().closeRender();
                        mcu.getVideoPreviewActivity().getCameraUtil().openRender();
                    }
                    // The event carries false on open and true on close.
                    EventBusCustom.post(3209, false);
                    // Brightness and mode go through separate helpers, each catching its own
                    // RemoteException, so one failing does not skip the other.
                    setInfraredBrightness(10);
                    setCameraMode(1);
                }
            }
        } else {
            // With no open camera nothing happens and isIRCutOpen stays false, so the next toggle
            // tries to open again.
            if (CameraHolder.getCameraHolder(mcu).getCount() > 0) {
                if (!isIRCutOpen) {
                    isIRCutOpen = true;
                    CameraHolder.getCameraHolder(mcu).refreshCamera(3);
                    if (mcu.getVideoPreviewActivity() != null) {
                        mcu.getVideoPreviewActivity().getCameraUtil().closeRender();
                        mcu.getVideoPreviewActivity().getCameraUtil().openRender();
                    }
                    EventBusCustom.post(3209, false);
                    setInfraredBrightness(10);
                    setCameraMode(1);
                }
            }
        }

    }

    @Override
    public void closeIRCUT() {
        // Unlike opening, closing checks neither the camera index nor the open-camera count, only
        // the flag.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                if (isIRCutOpen) {
                    isIRCutOpen = false;
                    Camera2Proxy.getInstance().refreshCamera();
                    EventBusCustom.post(3209, true);
                    setInfraredBrightness(0);
                    setCameraMode(0);
                }
        } else {
                if (isIRCutOpen) {
                    isIRCutOpen = false;
                    CameraHolder.getCameraHolder(mcu).refreshCamera(2);
                    EventBusCustom.post(3209, true);
                    setInfraredBrightness(0);
                    setCameraMode(0);
                }
        }
    }

    @Override
    public void openAutoIR() {
         // The guard keeps a second polling thread from starting while auto IR is on. A thread from
         // an earlier session stops after its current sleep.
         if(!isAutoIrOpen){
             isAutoIrOpen = true;
             controlAutoIr();
         }
    }

    @Override
    public void closeAutoIR() {
        isAutoIrOpen = false;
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
        // Bound through the application object, so the binding is tied to the application context.
        mcu.bindService(serverIntent, connection, Context.BIND_AUTO_CREATE);
    }

    // Polls the proximity sensor while a camera is open and switches the IR cut by its reading
    private void controlAutoIr(){
        Thread thread = new Thread(() -> {
              while(isAutoIrOpen && autoIrThread == Thread.currentThread()){
                  // While the active backend has no open camera the thread waits 2 s and rechecks,
                  // reading nothing from the sensor.
                  if((mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() <= 0)
                  || (!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mcu).getCount() <= 0)){
                      SystemClock.sleep(2000);
                      continue;
                  }
                  int value = getProximitySensorValue();
                  // A negative value, such as the -1 from the helper when unbound or on a remote
                  // error, counts as no reading and is retried after 500 ms.
                  if(value < 0){
                      SystemClock.sleep(500);
                      continue;
                  }
                  Log.d(TAG,"value:" + value);
                  // Below 20 opens, above 300 closes, and 20 to 300 keeps the current state; e.g.
                  // 150 changes nothing. openIRCUT still refuses unless camera index 0 is active.
                  if(value < 20 && !isIRCutOpen){
                      openIRCUT();
                  }else if(value > 300 && isIRCutOpen){
                      closeIRCUT();
                  }
                  SystemClock.sleep(500);
              }
        });
        // Assigned before start() so the new thread's first loop check sees itself as current.
        autoIrThread = thread;
        thread.start();
    }

    private void setFlash(int color, int timeToOpen, int timeToClose) {
        if (iLovServiceh5 != null) {
            try {
                iLovServiceh5.setFlash(color, timeToOpen, timeToClose);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void setLedColor(int color, boolean isOn) {
        if (iLovServiceh5 != null) {
            try {
                iLovServiceh5.setLedColor(color, isOn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 when unbound or when the remote call fails; the polling loop treats that as no
     * reading.
     */
    private int getProximitySensorValue() {
        if (iLovServiceh5 != null) {
            try {
                return iLovServiceh5.getProximitySensorValue();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * The null check sits inside the try, so the behavior matches the other helpers: a no-op while
     * unbound and printed remote errors.
     */
    private void setInfraredBrightness(int br) {
        try {
            if (iLovServiceh5 != null) {
                iLovServiceh5.setInfraredBrightness(br);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void setCameraMode(int mode) {
        if (iLovServiceh5 != null) {
            try {
                iLovServiceh5.setCameraMode(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
