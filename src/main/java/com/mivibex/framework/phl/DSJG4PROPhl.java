/*
 * Adapts the shared peripheral layer to one exact device model and to the models accepted by
 * isB311. init records display and storage settings, maps hardware-key broadcast actions to system
 * actions, and binds a system util service. LEDs, flash, laser, strobe and IR-cut go through a
 * DeviceManagerService whose onConnected callback sets the connected flag, and until then every
 * LED and IR-cut call returns without effect. Camera rotation, mirroring, resolution and
 * feature-key answers override the interface defaults per model and camera index. Automatic IR
 * switching runs either on a polling thread that reads the device service or through the
 * light-sensor action, which reads the bound util service.
 */
package com.mivibex.framework.phl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import com.android.devicemanager.DeviceManagerService;
import com.dw.utilserver.ICallbackInterface;
import com.dw.utilserver.ISystemUtilInterface;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.storage.MPUSaveJPG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the peripheral hooks and three feature interfaces; any key or action not handled here
 * falls back to that interface's default method.
 */
public class DSJG4PROPhl extends IPhl implements DeviceManagerService.OnConnectedListener, ICameraFeature, IUIFeature, IOtherFeature {

    private final String LASER = "laser";   //激光
    public final static String PTT_DOWN      = "android.intent.action.DOWN_PTT_KEY";   // 按下PTT对讲
    public final static String PTT_UP        = "android.intent.action.UP_PTT_KEY";     // 松开PTT对讲
    public final static String SOS_DOWN      = "android.intent.action.PRESS_SOS_KEY";  // 按下SOS
    public final static String SOS_UP        = "android.intent.action.UP_SOS_KEY";     // 松开SOS
    public final static String VIDEO_DOWN    = "android.intent.action.PRESS_VIDEO_KEY"; // 按下录像按键
    public final static String VIDEO_UP      = "android.intent.action.UP_VIDEO_KEY";   // 松开录像按键
    public final static String CAMERA_DOWN   = "android.intent.action.PRESS_PIC_KEY";  // 按下拍照按键
    public final static String CAMERA_UP     = "android.intent.action.UP_PIC_KEY";     // 松开拍照按键
    public final static String AUDIO_DOWN    = "android.intent.action.PRESS_RECORD_KEY"; // 按下录音按键
    public final static String AUDIO_UP      = "android.intent.action.UP_RECORD_KEY";  // 松开录音按键
    public final static String MARK_DOWN     = "android.intent.action.PRESS_MARK_KEY";   // 按下标记按键
    public final static String MARK_UP       = "android.intent.action.UP_MARK_KEY";     // 松开标记按键
    /**
     * Application object cast in init and used for camera index, shared data and service binding,
     * so init must run before any method that reads it.
     */
    private MCUApplication mcu;

    private Context context;
    private DeviceManagerService service;
    /**
     * Set only in onConnected and never reset in this class; it guards the LED, IR-cut and serial
     * calls.
     */
    private boolean connected = false;
    /**
     * Tracks the flash state set by openLED and closeLED case 5; the device call always receives
     * the inverse, so flashFlag true goes with setFlashLightStatus(false).
     */
    private boolean flashFlag = false;
    private boolean reddishFlag = false;
    private boolean laserFlag = false;

    private static final int RED_COLOR   = 0xffff0000;
    private static final int GREEN_COLOR = 0xff00ff00;
    private static final int BLUE_COLOR  = 0xff0000ff;
    private static final int YELLOW_COLOR  = 0xffffff00;
    private static final int NONE_COLOR  = 0xff000000;
    private Thread autoIrThread;
    /**
     * Auto-IR thresholds on the proximity-sensor reading: below minValue turns IR-cut on, above
     * maxValue turns it off, and values in between keep the current state. init lowers them to 32
     * and 5 for isB311 models.
     */
    private int maxValue = 180;
    private int minValue = 120;

    /**
     * Infrared brightness applied by openIRCUT; init sets it to 40 for isB311 models.
     */
    private int irBrightness = 255;

    /**
     * Static and shared by all instances; set and cleared by the service connection, and while it
     * is null getSensorValue returns -1.
     */
    public static ISystemUtilInterface mIUtilService;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-G4PRO") || isB311();
    }

    public static boolean isB311(){
        return Build.MODEL.equals("B311") || Build.MODEL.equals("DSJ-TH-Q2");
    }

    @Override
    public void init(Context context) {
        this.context = context;
        mcu = (MCUApplication)this.context.getApplicationContext();
        // The device service gets its own single-thread executor and this object as listener, so
        // onConnected arrives asynchronously and LED calls made right after init are ignored.
        service = new DeviceManagerService(context, Executors.newSingleThreadExecutor(), this);
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        if(Build.MODEL.equals("DSJ-G4PRO")){
            onlyStorageSD = true;
        }
        // The SOS, camera, audio and mark keys map both press and release to sys.customized, PTT
        // maps to start and end, and only the video key release maps to sys.record, with no entry
        // for VIDEO_DOWN.
        mBcstEvents = new ArrayList();
        // SOS
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_UP));
        // PTT对讲
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP));
        // 录像
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_UP));
        // 拍照
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), CAMERA_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), CAMERA_UP));
        // 录音
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), AUDIO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), AUDIO_UP));
        // 标记
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), MARK_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), MARK_UP));

        if (isB311()){
            maxValue = 32;
            minValue = 5;
            irBrightness = 40;
        }

        // Binding comes last because it goes through mcu, which is set above.
        bindService();
    }

    @Override
    public int getCamera1Rotation(int cameraIndex) {
        //摄像头1为90度，其余使用默认值
        if (cameraIndex == 1) {
            return 90;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // DSJ-G4PRO camera 1 gets 0 with Camera2 and 90 with Camera1. B311 camera 1 gets 90 with
        // Camera1 and the default with Camera2. B311 camera 0 gets 270 with Camera2.
        if (Build.MODEL.equals("DSJ-G4PRO")) {
            if (cameraIndex == 1) {
                return useCamera2 ? 0 : 90;
            }
        }else if (isB311()){
            if (cameraIndex == 1) {
                if (!useCamera2) {
                    return 90;
                }
            }else if (cameraIndex == 0 && useCamera2){
                return 270;
            }
        }

        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        // Camera index 1 gets 270 here for Camera2, while getCamera1Rotation gives it 90 for
        // Camera1.
        if (cameraIndex == 1) {
            return 270;
        }

        return ICameraFeature.super.getCamera2Rotation(cameraIndex);
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        if (cameraIndex == 1) {
            return 0;
        }

        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public boolean needCamera1Mirror(int cameraIndex) {
        //B311摄像头1需要镜像
        if(isB311() && cameraIndex == 1){
            return true;
        }

        return ICameraFeature.super.needCamera1Mirror(cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) {
        // Keys are compared by reference, so only the exact constants match; a branch whose model
        // check fails falls through to the interface default with def.
        if(key == ICameraFeature.KEY_CAM2_SUPPORT_4K) {
            if (Build.MODEL.equals("DSJ-G4PRO")) {
                return (T) Boolean.FALSE;
            }
        }else if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_MIRROR){
            // Depends on the camera index mcu reports at call time, so the answer changes when the
            // user switches cameras; it matches the Camera1 mirror rule in needCamera1Mirror.
            if(isB311() && mcu.getCameraIndex() == 1){
                return (T)Boolean.TRUE;
            }
        }else if(key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
            // Gray output applies only on isB311 models and only while PhlMgr reports the color
            // effect open.
            if (isB311() && PhlMgr.getInst().isOpenColorEffect()) {
                return (T) Boolean.TRUE;
            }
        }else if(key == ICameraFeature.KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION){
            return (T)Integer.valueOf(0);
        }else if(key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION){
            return (T)Integer.valueOf(0);
        }else if(key == ICameraFeature.KEY_SUPPORT_IRCUT){
            return (T)Boolean.TRUE;
        }else if(key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT){
            return (T)Boolean.TRUE;
        }else if(key == ICameraFeature.KEY_SUPPORT_RANDOM_FPS){
            return (T)Boolean.TRUE;
        }

        return ICameraFeature.super.getCameraGlobalFeature(key, def);
    }


    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... extras) {
        //使用openLED()/closeLED()接口切换闪光灯状态
        if(action == ICameraFeature.Action.FLASH_ACTION) {
            // FlashUtils.status is flipped first and then read: true after the flip calls
            // closeLED(5), false calls openLED(5, 1), which forces flashFlag true. The action is
            // always reported as handled.
            FlashUtils.status = !FlashUtils.status;
            if (FlashUtils.status)
                PhlMgr.getmPhl().closeLED(5);
            else
                PhlMgr.getmPhl().openLED(5, 1);
            return true;
        }

        return ICameraFeature.super.interceptCameraAction(action, extras);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T def) {
        if(key == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME) {
            return (T)Integer.valueOf(1000);
        }else if(key == IOtherFeature.KEY_CUSTOM_LIGHT_SENSOR_READ_THREAD){
            return (T)Boolean.TRUE;
        }else if(key == IOtherFeature.KEY_ZBAR_FROM_ALBUM_USE_ACTION_PICK){
            return (T)Boolean.TRUE;
        }

        return IOtherFeature.super.getOtherGlobalFeature(key, def);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... extras) {
        if(action==IOtherFeature.Action.CUSTOM_READ_LIGHT_SENSOR){
            // extras must hold at least three Integer values in the order interval, maximum
            // illumination, minimum illumination; fewer entries or other types throw.
            int mininterval = (int)extras[0];
            int maxillumint = (int)extras[1];
            int minillumint = (int)extras[2];
            int illumination = getSensorValue();
            // A negative reading means the util service is not bound or the call failed, so the
            // action is consumed without touching IR-cut.
            if (illumination < 0) {
                return true;
            }
            // IR-cut changes only while a camera is open in whichever API the shared data selects,
            // with Camera1 counted by CameraHolder and Camera2 by Camera2Proxy. With min 10 and
            // max 50, a reading of 5 opens it, 60 closes it and 30 leaves it as is.
            if ((!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mcu).getCount() > 0) ||
                    (mcu.getMcuShareDate().isbWhetherUserCamera2() &&Camera2Proxy.getInstance().getCount() > 0)) {
                if (illumination < minillumint) {
                    PhlMgr.getmPhl().openIRCUT();
                } else if (illumination > maxillumint) {
                    PhlMgr.getmPhl().closeIRCUT();
                }
            }

            return true;
        }

        return IOtherFeature.super.interceptOtherAction(action, extras);
    }

    /**
     * 使用ACTION_PICK
     */
    @Override
    public void jumpAlbumSelectPhoto(Activity activity, int requestCode) {
        // Only the exact model string opens ACTION_PICK through a chooser with an empty title;
        // isB311 models take the interface default.
        if(Build.MODEL.equals("DSJ-G4PRO")) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(Intent.createChooser(intent, ""), requestCode);
        }else{
            IOtherFeature.super.jumpAlbumSelectPhoto(activity, requestCode);
        }
    }

    /**
     * 额外添加8K拍照和30M清晰拍照分辨率
     */
    @Override
    public List<Size> getCamera2PhotoResolution(Size[] outputSizes, boolean enhancePhoto) {
        if(Build.MODEL.equals("DSJ-G4PRO") && enhancePhoto){
            // Copies the array into a growable list so entries can be inserted at the front.
            List<Size> sizeList = new ArrayList<>(Arrays.asList(outputSizes));
            int value = 0;
            // value is the pixel count of the second supported size; with one or no size it stays
            // 0 and only the 7680x5760 entry is added.
            if(outputSizes.length>1){
                value = outputSizes[1].getWidth()*outputSizes[1].getHeight();
            }
            sizeList.add(0, new Size(7680, 5760));
            // A second enlarged size goes in at index 1 only when that pixel count is positive and
            // under 30,000,000. Width and height are scaled by the same ratio from MPUSaveJPG and
            // truncated to int, so a 4000x3000 second size (12,000,000) qualifies and keeps its
            // 4:3 shape.
            if(value > 0 && value < 30000000){
                double ratio = MPUSaveJPG.getAmplifyScale(value, 3.072E07);
                int width = (int)(outputSizes[1].getWidth()*ratio);
                int height = (int)((outputSizes[1].getHeight()*ratio));
                sizeList.add(1, new Size(width, height));
            }
            return sizeList;
        }

        return ICameraFeature.super.getCamera2PhotoResolution(outputSizes, enhancePhoto);
    }

    @Override
    public List<Camera.Size> getCamera1PhotoResolution(Camera cam, boolean enhancePhoto) {
        if(Build.MODEL.equals("DSJ-G4PRO") && enhancePhoto){
            // Reads list.get(1), so the camera must report at least two picture sizes. It inserts
            // 7680x5760 at the front and 6400x4800 when the second size is under 30,000,000
            // pixels, then sorts by pixel count, largest first, so 7680x5760 (44,236,800) precedes
            // 6400x4800 (30,720,000).
            List<Camera.Size> list = cam.getParameters().getSupportedPictureSizes();
            int value = list.get(1).height*list.get(1).width;
            list.add(0, cam.new Size(7680, 5760));
            if(value < 30000000){ //小于30M
                list.add(1, cam.new Size(6400, 4800));
            }
            Collections.sort(list, (a, b)->(b.width*b.height-a.width*a.height));
            return list;
        }

        return ICameraFeature.super.getCamera1PhotoResolution(cam, enhancePhoto);
    }

    /**
     * Registers the callback once the util service binds and unregisters it on disconnect; the
     * interface is kept in the static field that getSensorValue reads.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mIUtilService = ISystemUtilInterface.Stub.asInterface(service);
            if(mIUtilService != null) {
                try {
                    mIUtilService.registerCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            if(mIUtilService != null) {
                try {
                    mIUtilService.unregisterCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mIUtilService = null;
        }
    };

    /**
     * Callback handed to the util service; every method body is empty, so value, voltage,
     * temperature and humidity updates are received but not acted on.
     */
    private ICallbackInterface callback = new ICallbackInterface.Stub() {
        public void onValueChange(int mcu_MFDValue) {
        }
        public void onSensorVolValuesChange(int volIndex, int value) {
        }
        public void onTemperatureValuesChange(int temperatureValues) { }
        public void onHumidityValuesChange(int humidityValues) { }
    };

    @Override
    public void openLED(int ledColor, int ledAction) {
        // Calls made before onConnected are dropped, not queued for later.
        if (!connected) return;

        switch (ledColor) {
            case 1:    // 灯光

                // On isB311 models the red and yellow cases start a blink loop on the executor
                // instead of a steady color; the flag set just before keeps that loop running
                // until closeLED or exitAppCloseLed clears it.
                if (isB311()){
                    isRedFlashOpen = true;
                    controlRedFlash();
                    return;
                }

                // The steady-on form used throughout is (color, 100, 0) and the off form is
                // (NONE_COLOR, 0, 100), so this case leaves only red lit.
                service.setRedLightStatus(RED_COLOR, 100, 0);
                service.setGreenLightStatus(NONE_COLOR, 0, 100);
                service.setBlueLightStatus(NONE_COLOR, 0, 100);
                break;
            case 2:    // 灯光
                if (isB311()) {
                    isYellowFlashOpen = true;
                    controlYellowFlash();
                    return;
                }
                service.setRedLightStatus(RED_COLOR, 100, 0);
                service.setGreenLightStatus(GREEN_COLOR, 100, 0);
                service.setBlueLightStatus(NONE_COLOR, 0, 100);
                break;

            case 3:    // 经典集结
                service.setRedLightStatus(NONE_COLOR, 0, 100);
                service.setGreenLightStatus(GREEN_COLOR, 100, 0);
                service.setBlueLightStatus(NONE_COLOR, 0, 100);

                break;
            case 4:    // 激光
                // Each call toggles the laser whatever ledAction is, and sends the new state as a
                // backlight broadcast.
                laserFlag = !laserFlag;
                service.setLaserLightEnabled(laserFlag);
                if (laserFlag){
                    openLight(LASER);
                } else {
                    closeLight(LASER);
                }
                break;
            case 5:    // 闪光灯
                // ledAction == 1 forces flashFlag true, ledAction == 4 toggles it, and any other
                // ledAction changes nothing. Event 3141 is posted in every case with the current
                // flag.
                if(ledAction == 1){
                    flashFlag = true;
                    service.setFlashLightStatus(false);
                }else if(ledAction == 4){
                    flashFlag = !flashFlag;
                    service.setFlashLightStatus(!flashFlag);
                }

                EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{flashFlag}));

                break;
            case 6:    // 频闪灯
                // Also a toggle, so two calls in a row turn the strobe on and then off.
                reddishFlag = !reddishFlag;
                if (reddishFlag) {
                    service.setStrobeLightStatus(0xFFFF00FF, 100, 100);
                } else {
                    service.setStrobeLightStatus(NONE_COLOR, 0, 100);
                }
                break;
            case 7:    // 夜视
                // Stops auto IR first so the polling thread cannot undo the manual choice; the
                // night-vision index becomes 2 after turning IR-cut off and 1 after turning it on.
                closeAutoIR();
                if (service.isIRCutEnabled()){
                    closeIRCUT();
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                }else {
                    openIRCUT();
                    mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                }

                EventBusCustom.post(3208);
                break;
            case 8: //B311事件
                service.setRedLightStatus(NONE_COLOR, 0, 100);
                service.setGreenLightStatus(NONE_COLOR, 0, 100);
                service.setBlueLightStatus(BLUE_COLOR, 100, 0);
                break;
        }
    }

    @Override
    public void closeLED(int ledColor) {
        if (!connected) return;

        switch (ledColor) {
            case 8: //B311事件
            case 1:    // 灯光
            case 2:     // 灯光
                // On B311, clearing the flag ends the blink loop, which then restores green. Case
                // 8 on B311 falls through to the green-only state below.
                if(isB311() && ledColor != 8){
                    if (ledColor == 1)
                        isRedFlashOpen = false;
                    else if (ledColor == 2)
                        isYellowFlashOpen = false;

                    return;
                }

                service.setRedLightStatus(NONE_COLOR, 0, 100);
                service.setGreenLightStatus(GREEN_COLOR, 100, 0);
                service.setBlueLightStatus(NONE_COLOR, 0, 100);
                break;
            case 3: // 经典集结
                // Only green is cleared here; red and blue keep their current state.
                service.setGreenLightStatus(NONE_COLOR, 0, 100);
                break;
            case 5:    // 闪光灯
                flashFlag = false;
                // Same inverse pairing as openLED case 5: flashFlag false goes with
                // setFlashLightStatus(true).
                service.setFlashLightStatus(true);
                break;
        }
    }

    @Override
    public void exitAppCloseLed() {
        // Clearing both flags makes any running blink loop exit after its current cycle and
        // restore green; the auto-IR poller is stopped as well.
        isRedFlashOpen = false;
        isYellowFlashOpen = false;
        closeAutoIR();
    }

    // 打开IRCUT
    @Override
    public void openIRCUT() {
        if (!connected) return;

        // Brightness comes from irBrightness, 255 by default or 40 on isB311 models, and the
        // camera is then switched to mono with the color effect enabled.
        service.setIRCutEnabled(true);
        service.setInfraredBrightness(irBrightness);
        // 添加切换为黑白色调
        PhlMgr.getInst().chooseColorEffect(context, true);
        CameraHolder.getCameraHolder(context).setModeMono(true);
    }

    // 关闭IRCUT
    @Override
    public void closeIRCUT() {
        if (!connected) return;

        // Reverses openIRCUT step by step: infrared brightness drops to 0 and color mode returns.
        service.setIRCutEnabled(false);
        service.setInfraredBrightness(0);
        PhlMgr.getInst().chooseColorEffect(context, false);
        CameraHolder.getCameraHolder(context).setModeMono(false);
    }

    @Override
    public void openAutoIR(){
        // SystemClock.sleep does not end early on interrupt, but it keeps the interrupt status, so
        // the previous poller exits after its current sleep when the loop checks isInterrupted.
        if (autoIrThread != null) {
            autoIrThread.interrupt();
        }

        autoIrThread = new Thread(){
            @Override
            public void run() {
                while (!isInterrupted()){
                    if (!connected){
                        SystemClock.sleep(500);
                        continue;
                    }

                    // Polls once a second, or waits 500 ms per check while not connected. With the
                    // isB311 thresholds 5 and 32, a reading of 3 turns IR-cut on, 40 turns it off
                    // and 20 keeps the current state.
                    int light = service.getProximitySensorValue();
                    Log.d("DSJ-G4PRO", "light: " + light);
                    if (light < minValue && !service.isIRCutEnabled()){
                        openIRCUT();
                    }else if (light > maxValue && service.isIRCutEnabled()){
                        closeIRCUT();
                    }

                    SystemClock.sleep(1000);
                }
            }
        };

        autoIrThread.start();
    }

    @Override
    public void closeAutoIR(){
        if (autoIrThread != null) {
            // Clearing the field lets a later openAutoIR start a new poller without interrupting
            // the old one again.
            autoIrThread.interrupt();
            autoIrThread = null;
        }
    }

    @Override
    public String getUniqueCode() {
        // Reads the serial only when connected; that fixed sixteen-character string is returned as
        // empty here, while getSN returns it unchanged.
        String sn = connected ? service.getSn() : "";
        return "0123456789ABCDEF".equals(sn) ? "" : sn;
    }

    @Override
    public void onConnected() {
        // Runs on the device service's executor. connected must be set before openLED, which would
        // otherwise return early, and the steady green state of case 3 is shown unless audio or
        // video recording is under way.
        connected = true;
        MPUApplication mpu =  mcu.getMPUApplication();
        if(!mpu.getMpuShareDate().isAudio() && !mpu.getMpuShareDate().isRecord()){
            openLED(3, 1);
        }
    }

    public String getSN() {
        return connected ? service.getSn() : "";
    }

    private void openLight(String type) {
        // Sends the type as level to turn a light on; closeLight sends the same action with "0"
        // appended, so "laser" and "laser0".
        Intent intent = new Intent("com.mediatek.factorymode.backlight.JZN_BACKLIGHT_STATE_CHANGE");
        intent.putExtra("level", type);
        context.sendBroadcast(intent);
    }

    private void closeLight(String type) {
        Intent intent = new Intent("com.mediatek.factorymode.backlight.JZN_BACKLIGHT_STATE_CHANGE");
        intent.putExtra("level", type + "0");
        context.sendBroadcast(intent);
    }

    /**
     * Volatile so the blink loops on the executor see flag changes made on the caller's thread.
     */
    private volatile boolean isRedFlashOpen = false;
    private volatile boolean isYellowFlashOpen = false;

    /**
     * Single-thread executor: a second blink request queues behind a running loop and starts only
     * after that loop's flag is cleared, so yellow requested while red blinks waits for
     * closeLED(1).
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private void controlRedFlash(){
        executor.execute(()->{
            while (isRedFlashOpen){
                service.setRedLightStatus(RED_COLOR, 0, 0);
                service.setGreenLightStatus(NONE_COLOR, 0, 0);
                service.setBlueLightStatus(NONE_COLOR, 0, 0);
                SystemClock.sleep(300);
                service.setRedLightStatus(NONE_COLOR, 0, 0);
                service.setGreenLightStatus(NONE_COLOR, 0, 0);
                service.setBlueLightStatus(NONE_COLOR, 0, 0);
                SystemClock.sleep(300);
            }
            // After the loop ends only green is restored, without a call for red or blue.
            service.setGreenLightStatus(GREEN_COLOR, 0, 0);
        });
    }

    private void controlYellowFlash(){
        executor.execute(()->{
            while (isYellowFlashOpen){
                service.setRedLightStatus(RED_COLOR, 0, 0);
                service.setGreenLightStatus(GREEN_COLOR, 0, 0);
                service.setBlueLightStatus(NONE_COLOR, 0, 0);
                SystemClock.sleep(300);
                service.setRedLightStatus(NONE_COLOR, 0, 0);
                service.setGreenLightStatus(NONE_COLOR, 0, 0);
                service.setBlueLightStatus(NONE_COLOR, 0, 0);
                SystemClock.sleep(300);
            }
            service.setGreenLightStatus(GREEN_COLOR, 0, 0);
        });
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T def) {
        // Key compared by reference; every other UI key gets the interface default.
        if(key == SideBar_paint_setTextSize){
            return (T)Integer.valueOf(15);
        }
        return IUIFeature.super.getUIGlobalFeature(key, def);
    }

    @Override
    public float getSideBarXPos(int idx, float ratio) {
        return 5f;
    }

    @Override
    public float getSideBarYPos(int idx, float ratio) {
        // X is fixed at 5 and Y steps by 12 from 11, so index 0 gives 11, 1 gives 23 and 2 gives
        // 35; ratio does not change either result.
        return idx==0 ? 11f : 11f+idx*12;
    }

    private int getSensorValue(){
        int sensorValue = -1;
        try {
            // Returns -1 when the service is not bound or the remote call fails, so the
            // light-sensor action leaves the IR-cut alone.
            if(mIUtilService==null) return sensorValue;
            sensorValue = mIUtilService.getLightSensorValue();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return sensorValue;
    }

    /**
     * Explicit intent by action and package, bound through the application object with
     * BIND_AUTO_CREATE so the service is created if it is not running.
     */
    private void bindService() {
        Intent intent = new Intent();
        intent.setAction("com.dw.utilserver.SystemUtilService");
        intent.setPackage("com.dw.utilserver");
        mcu.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
