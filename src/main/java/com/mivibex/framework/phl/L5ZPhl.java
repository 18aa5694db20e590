/*
 * Adapts the app to the L5Z model: it maps camera indexes and rotations, drives LEDs and infrared
 * through a bound device-manager service, and switches IR-cut night mode. init must run first,
 * because it sets mcu, which nearly every method reads, and starts the service binding. The
 * binding fills mService asynchronously, and every service helper skips its call while mService is
 * null. The static flag isIRCutOpen links the pieces: openIRCUT and closeIRCUT change it, the
 * camera feature queries read it, and it is changed either by hand through openLED(7, 4) or by the
 * auto-IR thread that polls the proximity sensor.
 */
package com.mivibex.framework.phl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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

import java.util.ArrayList;

public class L5ZPhl extends IPhl implements ICameraFeature{
    private final String TAG = "L5ZPhl";
    private final String KEY_ACTION = "android.intent.action.KEY_EVENT";
    private boolean isRedBlueFlashOpen;
    /**
     * Volatile because the polling thread reads this flag while other threads set it through
     * openAutoIR and closeAutoIR.
     */
    private volatile boolean isAutoIROpen;
    /**
     * Each controlAutoIR call increments this counter, and a polling thread exits once the counter
     * no longer matches the value it captured at start.
     */
    private volatile int autoIrGeneration;
    /**
     * Static and public, so the state is shared across instances and can be read from outside the
     * class.
     */
    public static boolean isIRCutOpen = false;
    private MCUApplication mcu;
    private ILovServiceh5 mService = null;
    private final  ServiceConnection mServiceConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG,"onServiceConnected");
            // asInterface turns the raw binder into the typed proxy that the helper methods below
            // call.
            mService = ILovServiceh5.Stub.asInterface(iBinder);//返回一个mService对象
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG,"onServiceDisconnected");
            // Cleared so the helpers skip service calls until the service connects again.
            mService = null;
        }
    };
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("L5Z");
    }

    @Override
    public void init(Context application) {
        // The application context must be an MCUApplication, otherwise this cast throws
        // ClassCastException.
        mcu = (MCUApplication) application.getApplicationContext();
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), KEY_ACTION));
        // Binding completes later, so LED or IR calls made right after init find mService null and
        // do nothing.
        bindService();
    }

    @Override
    public int getCamera1Rotation(int cameraIndex) {
        // Camera index 1 gets 270 degrees with the Camera1 API but 90 degrees with Camera2,
        // matching the separate getCamera2Rotation override below.
        if (cameraIndex == 1){
            return 270;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        if (cameraIndex == 1){
            return 90;
        }else {
            return ICameraFeature.super.getCamera2Rotation(cameraIndex);
        }
    }
    //后置摄像头旋转角度(Mpu)
    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex){
        // Indexes 1 and 4 render unrotated; the rest use the interface default.
        if (cameraIndex == 1 || cameraIndex == 4){
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    /**
     * 获取关闭拍照时不编码一帧的旋转角度
     */
    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // The branch is chosen from mcu.getCameraIndex(), not from the cameraIndex argument.
        // Example: with Camera2 and current index 4 the result is 270; with Camera1 and current
        // index 0 no branch matches, so the default is used.
        if (useCamera2) {
            if (mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 4) {
                return 270;
            } else if (mcu.getCameraIndex() == 1) {
                return 180;
            }
        } else if (mcu.getCameraIndex() == 1) {
            return 270;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    //主预览摄像头下标
    @Override
    public int getCamera1Index(int cameraIndex) {
        // Index 0 selects camera 2 and index 4 selects camera 0.
        if (cameraIndex == 0){
            return 2;
        }else if (cameraIndex == 4){
            return 0;
        }
        return ICameraFeature.super.getCamera1Index(cameraIndex);
    }

    //录制摄像头下标
    @Override
    public String getCamera2Index(String[] cameras, int cameraIndex) {
        // IR-cut mode takes precedence over the requested index, so while it is on even index 1
        // records from "3".
        if (isIRCutOpen){
            return "3";
        }else if (cameraIndex == 0){
            return "2";
        }else if (cameraIndex == 1){
            return "1";
        }else if (cameraIndex == 4){
            return "0";
        }
        return ICameraFeature.super.getCamera2Index(cameras, cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // The mirror key returns TRUE only when the current camera is 1, and the gray key only
        // while IR-cut is on. In the other cases the chain ends and the default at the bottom is
        // returned.
        if(key == KEY_CAM1_NUMBER) {
            return (T) Integer.valueOf(4);
        }else if (key == ICameraFeature.KEY_CAM2_OPEN_RESET_IR){
            return (T) Boolean.FALSE;
        }else if(key == KEY_CAMERA_PHOTO_NEED_MIRROR) {
            if (mcu.getCameraIndex() == 1) {
                return (T) Boolean.TRUE;
            }
        }else  if (key == KEY_CAMERA_PHOTO_NEED_GRAY){
            if (isIRCutOpen) {
                return (T) Boolean.TRUE;
            }
        }else if (key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION){
            return (T) Integer.valueOf(0);
        }else if (key == KEY_SUPPORT_IRCUT){
            return (T) Boolean.TRUE;
        }else if (key == KEY_SUPPORT_AUTO_IRCUT){
            return (T) Boolean.TRUE;
        }else if (key == KEY_HAS_AF_CAMERA){
            return (T) Boolean.TRUE;
        }else if(key == KEY_IR_TYPE_CAMERA) {
            return (T) Boolean.TRUE;
        }else if (key == KEY_CURRENT_IR_CAMERA_STATUS) {
            return (T) Boolean.valueOf(isIRCutOpen);
        }else if (key == KEY_NIGHT_VISION_OFF_INDEX){
            // Index 2 is the same value openLED stores through setNightVisionIndex when night
            // vision turns off.
            return (T) Integer.valueOf(2);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public void openLED(int ledId, int requestCode) {
        // Each LED responds only to one particular requestCode; any other pairing, and any ledId
        // not listed, does nothing.
        switch (ledId) {
            case 1:
                if (requestCode == 2) {
                    setFlash(0xffff0000, 800, 300);
                }
                break;
            case 2:
                if (requestCode == 2) {
                    setFlash(0xffffff00, 800, 300);
                }
                break;
            case 3:
                if (requestCode == 1) {
                    setLedColor(0xff00ff00, false);
                }
                break;
            case 5:
                if (requestCode == 4) {
                    FlashUtils.getInstance(mcu).setFlashModel();
                }
                break;
            case 6:
                if (requestCode == 4) {
                    // Each request flips the state, so two calls in a row switch the signal lights
                    // on and then off.
                    isRedBlueFlashOpen = !isRedBlueFlashOpen;
                    setSignalStatus(isRedBlueFlashOpen);
                }
                break;
            case 7:
                if (requestCode == 4) {
                    // A manual toggle is ignored while auto IR is running, and also unless camera
                    // 0 is active.
                    if(isAutoIROpen){
                        return;
                    }
                    if(mcu.getCameraIndex() != 0){
                        return;
                    }
                    if(isIRCutOpen){
                        closeIRCUT();
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                    }else{
                        openIRCUT();
                        // openIRCUT can return without opening (for example when no camera is
                        // open), so the stored index is taken from the resulting flag: 1 if IR
                        // came on, otherwise 2.
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(isIRCutOpen ? 1 : 2);
                    }
                    // Posted after the state change, so listeners see the updated night-vision
                    // index.
                    EventBusCustom.post(3208);
                }
                break;
        }
    }

    @Override
    public void closeLED(int ledId) {
        // Only LEDs 1 to 3 are switched off here; 5 to 7 have their own controls and are left as
        // they are.
        switch (ledId) {
            case 1:
            case 2:
            case 3:
                setLedColor(0, false);
                break;
        }
    }

    @Override
    public void openIRCUT() {
            //判断当前使用摄像头
            //L5Z的0代表后置摄像头
            if (mcu.getCameraIndex() != 0) {
                return;
            }
            // The branch follows whichever camera API is in use, and it runs only when that API
            // reports a camera count above zero. If neither condition holds, nothing changes and
            // isIRCutOpen stays false.
            if (mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() > 0) {
                if (!isIRCutOpen) {
                    // The flag is set before the refresh, so any feature query made during or
                    // after it, such as getCamera2Index or the gray-photo key, already sees IR as
                    // on.
                    isIRCutOpen = true;
                    Camera2Proxy.getInstance().refreshCamera();
                    // The render is reopened only when a preview activity exists; without one,
                    // only the camera is refreshed.
                    if (mcu.getVideoPreviewActivity() != null) {
                        mcu.getVideoPreviewActivity().getCameraUtil().closeRender();
                        mcu.getVideoPreviewActivity().getCameraUtil().openRender();
                    }
                    Camera2Proxy.getInstance().setModeMono(true);
                    EventBusCustom.post(3209, Boolean.valueOf(false));
                    //开启灯光
                    setIRCutEnable(true);
                }
            } else if (!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mcu).getCount() > 0) {
                if (!isIRCutOpen) {
                    isIRCutOpen = true;
                    // The id passed here is 3 and closeIRCUT passes 2, the same ids
                    // getCamera2Index returns with IR on and for index 0.
                    CameraHolder.getCameraHolder(mcu).refreshCamera(3);
                    if (mcu.getVideoPreviewActivity() != null) {
                        mcu.getVideoPreviewActivity().getCameraUtil().closeRender();
                        mcu.getVideoPreviewActivity().getCameraUtil().openRender();
                    }
                    CameraHolder.getCameraHolder(mcu).setModeMono(true);
                    EventBusCustom.post(3209, Boolean.valueOf(false));
                    //开启灯光
                    setIRCutEnable(true);
                }
            }
    }

    @Override
    public void closeIRCUT() {
        // Unlike openIRCUT, closing does not check the current camera index or the camera count,
        // and it does not reopen the render.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            if (isIRCutOpen) {
                // The flag is cleared before the refresh, so queries made during the refresh
                // report IR as off.
                isIRCutOpen = false;
                Camera2Proxy.getInstance().refreshCamera();
                Camera2Proxy.getInstance().setModeMono(false);
                EventBusCustom.post(3209, Boolean.valueOf(true));
                //关闭灯光
                setIRCutEnable(false);
            }
        }else {
            if (isIRCutOpen) {
                isIRCutOpen = false;
                CameraHolder.getCameraHolder(mcu).refreshCamera(2);
                CameraHolder.getCameraHolder(mcu).setModeMono(false);
                EventBusCustom.post(3209, Boolean.valueOf(true));
                //关闭灯光
                setIRCutEnable(false);
            }
        }
    }

    @Override
    public void openAutoIR() {
        // The guard keeps a second polling thread from starting. closeAutoIR only clears the flag,
        // so the thread stops after finishing its current cycle, or when a later open replaces it.
        if (!isAutoIROpen) {
            isAutoIROpen = true;
            controlAutoIR();
        }

    }

    @Override
    public void closeAutoIR() {
        isAutoIROpen = false;
    }

    @Override
    public void exitAppCloseLed() {
        setSignalStatus(false);
    }

    private void bindService() {
        Intent intent = new Intent();
        // The target service is named by an explicit component in its own package.
        intent.setComponent(new ComponentName("com.hech5.devicemanager", "com.hech5.devicemanager.DeviceManagerService"));
        mcu.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void setLedColor(int color, boolean on) {
        // Copying the field into a local means a disconnect between the null check and the call
        // cannot swap the reference mid-use.
        ILovServiceh5 mService = this.mService;
        if (mService != null) {
            try {
                mService.setLedColor(color, on);
            } catch (RemoteException e) {
                Log.e(TAG, "setLedColor error", e);
            }
        }
    }

    public void setFlash(int color, int firstTime, int secondTime) {
        try {
            if (mService != null) {
                mService.setFlash(color, firstTime, secondTime);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "setFlash error: " + e);
        }
    }

    private void setIRCutEnable(boolean enable) {
        try {
            if (mService != null) {
                // Enabling sets infrared brightness 10 and camera mode 1; disabling sets both to
                // 0.
                mService.setInfraredBrightness(enable ? 10 : 0);
                mService.setCameraMode(enable ? 1 : 0);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "setIRCutEnable error", e);
        }
    }

    private int getProximitySensorValue() {
        // Returns 0 when the service is unbound or the call fails. In the auto-IR loop an average
        // of 0 counts as dark and opens IR-cut.
        int result = 0;
        ILovServiceh5 mService = this.mService;
        if (mService != null) {
            try {
                result = mService.getProximitySensorValue();
            } catch (RemoteException e) {
                Log.e(TAG, "getProximitySensorValue error", e);
            }
        }
        return result;
    }

    private void setSignalStatus(boolean isOpen) {
        ILovServiceh5 mService = this.mService;
        if (mService != null) {
            try {
                if (isOpen) {
                    // The same value is sent for on and off; only the two boolean flags change,
                    // both true or both false.
                    mService.setSignalStatus(-65281, true, true);
                } else {
                    mService.setSignalStatus(-65281, false, false);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void controlAutoIR() {
        // The generation is captured per thread. Example: open starts thread 1, close, then open
        // again starts thread 2; thread 1 sees generation 2 at its next check and exits, even
        // though isAutoIROpen is true again.
        final int generation = ++autoIrGeneration;
        new Thread(() -> {
            while (isAutoIROpen && generation == autoIrGeneration) {
                //取六次距离传感器读数的平均值
                int sum = 0;
                // Six readings are summed and divided by integer division. Example: readings
                // totalling 65 average to 10, which opens IR-cut; any average from 11 to 199
                // leaves the current state unchanged, giving a dead band.
                for (int i = 0; i < 6; i++) {
                    sum += getProximitySensorValue();
                }
                int average = sum / 6;
                if (average <= 10 && !isIRCutOpen) {
                    openIRCUT();
                } else if (average >= 200 && isIRCutOpen) {
                    closeIRCUT();
                }
                // Each cycle waits 300 ms after the six reads before sampling again.
                SystemClock.sleep(300);
            }
        }).start();
    }

    @Override
    public boolean needCamera2Rotate90() {
        // Always false, so Camera2 frames on this model are never given an extra 90-degree
        // rotation.
        return false;
    }
}
