/*
 * Wraps a single Android Camera1 device for the whole process. It opens the camera on a dedicated
 * handler thread, configures the preview, and sends each NV21 preview frame through optional
 * rotation and a mono fill. From there each frame goes to the registered detect callbacks, to
 * periodic JPEG snapshots and to the streaming back end chosen by platform index. Opening and
 * closing run through the reference-counter hooks and the counter wrappers. The camera field, the
 * preview size, the mono flag and the frame counters are shared between the public methods and the
 * preview callback. An optional watchdog on a single-thread executor restarts the camera, or the
 * app, when no frame has arrived for more than five seconds while the counter is nonzero.
 */
package com.mivibex.camera;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.MediaSettingUtils;
import com.mivibex.common.Utils;
import com.mivibex.dispatch.VideoMeetingCameraHelper;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.pu.PUCore;
import com.mivibex.rtmp.BVRtmp;
import com.mivibex.rtspserver.BVRtspServer;
import com.mivibex.sdk.BVCU;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.storage.MPUSaveJPG;
import com.mivibex.view.scan.DecodeFormatManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 该类为本地相机类。
 */
public class CameraHolder extends ReferenceCounter implements Camera.AutoFocusCallback{
    /**
     * Created lazily by getCameraHolder without any locking, so the first caller's context decides
     * the instance.
     */
    private static CameraHolder mHolder = null;
    /**
     * Null whenever the device is closed; most public methods return early or fall back to -1,
     * null or an empty list in that case.
     */
    private Camera mCamera = null;
    /**
     * When false, the preview callback still runs detect callbacks and snapshots but skips
     * inputVideoData, so no frame reaches the encoders.
     */
    private boolean bCapture = true;
    private Context context;
    private static final String TAG = "CameraHolder";
    private static final int Camera_Date_For_CallBack = 1;
    /**
     * Logical index of the camera last opened by openJavaCameraInternal; calculateTapArea and
     * getSupportFocusModes read it.
     */
    private int iCurrentIndex = 0;
    /**
     * Byte size of one NV21 frame at the accepted preview size, set in startPreview; only frames
     * of exactly this length reach the snapshot and encoding paths.
     */
    private int iBufferSize = 0;
    private Camera.Parameters mCameraParameters = null;
    /**
     * Preview size actually configured (the requested size or the 640x480 fallback), before any
     * rotation.
     */
    private int iWidth, iHeight;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Copy-on-write so the preview callback can iterate while add and remove, posted to the main
     * thread, change the list without a ConcurrentModificationException.
     */
    private final List<PreviewDetectCallback> detectCallbackList = new CopyOnWriteArrayList<PreviewDetectCallback>();
    {
        // Offscreen preview target used when startPreview ends up with no SurfaceHolder, so frames
        // still reach the preview callback without a visible view.
        mSurfaceTexture = new SurfaceTexture(10);
    }
    /**
     * A fresh copy per snapshot, so the main-thread handler can save it while the camera buffer is
     * handed back and reused.
     */
    private byte[] copyCameraData;
    /**
     * Frame-dropping rates used in the preview callback; a process rate of 0, or one equal to the
     * output rate, disables dropping.
     */
    private int iProcessFramerate = 0, iOutputFramerate = 0;
    private int iFrameCounter = 0;// 视频帧计数器
    /**
     * Decoding hints filled in the constructor: 1D, QR and Data Matrix formats, with UTF-8 as the
     * character set.
     */
    private final Hashtable<DecodeHintType, Object> scanHints = new Hashtable<>();
    private final Vector<BarcodeFormat> scanDecodeFormats = new Vector<>();
    /**
     * Camera1 delivers callbacks to the looper of the thread that opened the device, so opening
     * through this thread keeps them off the caller's thread.
     */
    private CameraHandlerThread mCameraThread = null;
    private MPUSaveJPG mpuSaveJPG;
    /**
     * Example: output 30 and process 20 drop every third frame to give 20 fps; output 30 and
     * process 10 keep one frame in three.
     */
    public void setProcessFramerate(int iProcessFramerate, int iOutputFramerate) {
        this.iProcessFramerate = iProcessFramerate;
        this.iOutputFramerate = iOutputFramerate;
    }
    /**
     * Message code for the snapshot path: the callback sends a copied frame under it and the main
     * handler saves it as JPEG.
     */
    private static final int Frame_Interception_Camera_Date = 2;    //CallBack视频帧截图
    /**
     * Rotation target, reallocated only when the incoming frame length changes, so one array is
     * reused across frames.
     */
    private byte[] rotateData;
    /**
     * Posted to the main-thread handler so list changes are serialized there; a callback already
     * present is not added twice.
     */
    public void addPreviewDetectCallback(PreviewDetectCallback callback){
        handler.post(()->{
            if(!detectCallbackList.contains(callback)){
                detectCallbackList.add(callback);
            }
        });
    }
    public void removePreviewDetectCallback(PreviewDetectCallback callback){
        handler.post(()->{detectCallbackList.remove(callback);});
    }
    /**
     * mpu is not set here; setApplicationTag must run before release, startPreview or the
     * watchdog, all of which dereference it.
     */
    private CameraHolder(Context context){
        // The focus and metering lists each hold one area of weight 1 whose rect calculateTapArea
        // overwrites in place on each tap.
        mFocusArea.add(new Camera.Area(new Rect(), 1));
        mMeteringArea = new ArrayList<>();
        mMeteringArea.add(new Camera.Area(new Rect(), 1));
        // The application context must be an MCUApplication, otherwise this cast throws
        // ClassCastException.
        mcu = (MCUApplication) context.getApplicationContext();
        this.context = context.getApplicationContext();
        // The HandlerThread starts inside its own constructor, so its looper is ready before any
        // open is requested.
        mCameraThread = new CameraHandlerThread("Camera thread");
        iCurrentIndex = mcu.getCameraIndex();
        scanDecodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
        scanDecodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        scanDecodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        scanHints.put(DecodeHintType.POSSIBLE_FORMATS, scanDecodeFormats);
        scanHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    /**
     * Tears the device down and then reverts side settings: resolution, colour effect, mono mode,
     * IR cut and the night-vision index. Clearing bCheckCameraStatus stops the watchdog from
     * reading the missing frames as a stall.
     */
    @Override
    public void doSomethingRelease() {
        if (mCamera == null){
            return;
        }
        Log.i(TAG, "doSomethingRelease");
                try {
                    // The preview callback is cleared before stopPreview and release, so no frame
                    // is delivered for a released device.
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                    copyCameraData = null;
                    bCheckCameraStatus = false;
                    MediaSettingUtils.checkRestoreResolution(mcu);  //恢复为原分辨率
                    PhlMgr.getInst().setOpenColorEffect(false);
                    modeMono = false;
                    PhlMgr.getmPhl().closeIRCUT();
                    // The index is restored only when night vision was active (nonzero) and the
                    // device defines an off index, -1 meaning none.
                    if (mpu.getMpuShareDate().getNightVisionIndex() != 0){
                        int iSysValue = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_NIGHT_VISION_OFF_INDEX, -1).intValue();
                        if (iSysValue != -1){
                            mpu.getMpuShareDate().setNightVisionIndex(iSysValue);
                        }
                    }
                }
                catch (Exception e){
                    Log.e(TAG, "release camera error 1 : " + e.getMessage());
                }
            }

    @Override
    public void doSomethingInitialize() {
        // Opening is skipped while a video call holder exists, so the call keeps the device. The
        // camera is opened through the camera thread and preview starts with a null holder, which
        // startPreview may still replace with a preview or meeting surface.
        if (mcu != null && mcu.getVideoCallHolder() == null) {
            EventBusCustom.post(3142);
            Log.i(TAG, "doSomethingInitialize");
            CameraParam param = mcu.getCameraParam();
            try {
                mCamera = openJavaCamera(mcu.getCameraIndex());
                startPreview(param.width, param.height, null);
                Utils.updateBitrate(context);
                bCheckCameraStatus = true;
                // Returns at once unless the device enables the watchdog feature; otherwise it
                // queues one watchdog task.
                checkCameraStatus();
            } catch (Exception e) {
                Log.e(TAG, "doSomethingInitialize error = ", e);
            }
            return;
        }
        Log.i(TAG, "doSomethingInitialize null. return. mcu is null? " + (mcu == null));
    }

    /**
     * Sets both application references; mpu is only assigned here.
     */
    public void setApplicationTag(Context context){
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
    }

    /**
     * Opens the camera on its own looper while the caller blocks in wait() on this thread object
     * until the posted task calls notify().
     */
    private class CameraHandlerThread extends HandlerThread{
        Handler mHandler = null;
        Camera mCamera;

        public CameraHandlerThread(String name){
            super(name);
            start();
            mHandler = new Handler(getLooper());
        }

        /**
         * Synchronized because notify() needs the same monitor the caller waits on.
         */
        synchronized void notifyCameraOpened(){
            notify();
        }

        /**
         * The caller must already hold this object's monitor, as openJavaCamera does. The posted
         * task's notifyCameraOpened cannot take the monitor until wait() releases it, so the
         * signal is not lost.
         */
        Camera openCamera(final int index){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Assigns this inner class's own mCamera field; openJavaCameraInternal
                    // separately sets the holder's field.
                    mCamera = openJavaCameraInternal(index);
                    notifyCameraOpened();
                }
            });
            try{
                wait();
            }catch (InterruptedException e){
                Log.w(TAG, "openCamera wait was interrupted", e);
            }
            // Returns whatever the posted task stored, which is null when opening failed or the
            // wait was interrupted first.
            return mCamera;
        }
    }


    /**
     * Not synchronized; concurrent first calls could each construct an instance.
     */
    public static CameraHolder getCameraHolder(Context context){
        if(mHolder == null){
            mHolder = new CameraHolder(context.getApplicationContext());
        }
        return mHolder;
    }

    public Camera openJavaCamera(int cameraIndex){
        // Holding the thread object's monitor satisfies the precondition for the wait() inside
        // openCamera.
        synchronized (mCameraThread){
            return mCameraThread.openCamera(cameraIndex);
        }
    }

    /**
     * Maps the logical index to a Camera1 index and checks it against the configured count,
     * falling back to the device count. An already open camera is returned as is. Otherwise it may
     * first probe the other side's preview sizes once, then opens the requested device, clamps the
     * frame rate and sets up the sensor and IR.
     */
    public Camera openJavaCameraInternal(int cameraIndex){
        Log.i(TAG, "openJavaCameraInternal, Thread = " + Thread.currentThread().getName());
        int iCameraCounts = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM1_NUMBER,
                Camera.getNumberOfCameras()).intValue();
        // Example: with three Camera1 devices, a mapped index of 3 or -1 returns null without
        // opening anything.
        if (getCameraIndex(cameraIndex) >= iCameraCounts || getCameraIndex(cameraIndex) < 0){
            return null;
        }
        if(mCamera != null){
            return mCamera;
        }

        boolean useCustomOpen = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_USE_CAM1_CUSTOM_OPEN, false).booleanValue();

        try {
            // For logical 0 or 4 the front size list is filled by briefly opening the camera
            // mapped from index 1; for index 1 the back index is probed. Each probe is released
            // before the requested device is opened.
            if (cameraIndex == 0 || cameraIndex == 4) {
                if (VideoMeetingCameraHelper.getInstance(mcu).getCamera1FrontResolutionList() == null) {
                    if (useCustomOpen) {
                        mCamera = openCamera(getCameraIndex(1));
                    } else {
                        mCamera = Camera.open(getCameraIndex(1));
                    }
                    if(mCamera != null){
                        List<Camera.Size> supportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
                        VideoMeetingCameraHelper.getInstance(mcu).setCamera1FrontResolutionList(
                                supportedPreviewSizes);
                        // mCamera still refers to the released probe device until the open below
                        // overwrites it.
                        mCamera.release();
                    }
                }
            } else
            if (cameraIndex == 1) {
                if (VideoMeetingCameraHelper.getInstance(mcu).getCamera1BackResolutionList() == null) {
                    if(useCustomOpen){
                        mCamera = openCamera(getCameraIndex(VideoMeetingCameraHelper.getInstance(mcu).getBackCameraIndex()));
                    }else{
                        mCamera = Camera.open(getCameraIndex(VideoMeetingCameraHelper.getInstance(mcu).getBackCameraIndex()));
                    }
                    if(mCamera != null){
                        List<Camera.Size> supportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
                        VideoMeetingCameraHelper.getInstance(mcu).setCamera1BackResolutionList(
                                supportedPreviewSizes);
                        mCamera.release();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Video Meeting Camera Set Resolution Error", e);
        }

        // Custom open goes through reflection; otherwise through the standard Camera.open on the
        // current thread, which is the camera thread when reached from openJavaCamera.
        try {
            if(useCustomOpen){
                mCamera = openCamera(getCameraIndex(cameraIndex));
            }else{
                mCamera = Camera.open(getCameraIndex(cameraIndex));
            }
            // Records the logical index, not the mapped Camera1 index.
            iCurrentIndex = cameraIndex;
            mCameraParameters = mCamera.getParameters();
            int frameRate = mcu.getCameraParam().outputFrameRate;
            int maxFps = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_MAX_FPS_LIMIT, 30).intValue();
            int minFps = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_MIN_FPS_LIMIT, 1).intValue();
            // Example: a 60 fps setting with a limit of 30 becomes 30; 0 with a minimum of 1
            // becomes 1.
            if (frameRate > maxFps) {
                frameRate = maxFps;
            }
            if (frameRate < minFps) {
                frameRate = minFps;
            }
            CameraUtils.getInstance(context).SetFps(frameRate);
            CSensor cSensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
            cSensor.setCamera(mCamera);
            cSensor.initOrientation();
            PhlMgr.getInst().setOpenColorEffect(false);
            modeMono = false;
            PhlMgr.getInst().initIr();

            // The opened device's own sizes fill the list for its side (0 or 4 back, 1 front) when
            // it is still empty, complementing the probe above.
            if ((cameraIndex == 0 || cameraIndex == 4) && VideoMeetingCameraHelper.getInstance(mcu)
                    .getCamera1BackResolutionList() == null) {
                List<Camera.Size> supportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
                VideoMeetingCameraHelper.getInstance(mcu).setCamera1BackResolutionList(
                        supportedPreviewSizes);
            } else if (cameraIndex == 1 && VideoMeetingCameraHelper.getInstance(mcu)
                    .getCamera1FrontResolutionList() == null) {
                List<Camera.Size> supportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
                VideoMeetingCameraHelper.getInstance(mcu).setCamera1FrontResolutionList(
                        supportedPreviewSizes);
            }
            return mCamera;
        } catch (Exception e){
            e.printStackTrace();
        }
        // Any failure while opening or configuring leaves the field null and returns null.
        mCamera = null;
        return mCamera;
    }

    //调用私有方法反向调用摄像头1
    private Camera openCamera(int cameraID){
            try {
                Log.e(TAG, "openCamera stard cameraID = " + cameraID);
                Class<?> camera = Class.forName("android.hardware.Camera");
                Method open = camera.getMethod("openLegacy", int.class, int.class);
                //调用静态对象不需要第一个参数。
                mCamera = (Camera) open.invoke(null, cameraID, 0x100/*CAMERA_HAL_API_VERSION_1_0*/);
            }
            catch (Exception e){
                Log.e(TAG, "openCamera filed cameraID = "+cameraID, e);
            }
            return mCamera;
    }

    /**
     * The same teardown as doSomethingRelease except that the resolution restore and the watchdog
     * flag are left alone.
     */
    public void closeJavaCamera(){
        if (mCamera == null){
            return;
        }
        try {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            copyCameraData = null;
            Log.i(TAG, "closeJavaCamera");
            PhlMgr.getInst().setOpenColorEffect(false);
        modeMono = false;
        PhlMgr.getmPhl().closeIRCUT();
            if (mpu.getMpuShareDate().getNightVisionIndex() != 0){
                int iSysValue = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_NIGHT_VISION_OFF_INDEX, -1).intValue();
                if (iSysValue != -1){
                    mpu.getMpuShareDate().setNightVisionIndex(iSysValue);
                }
            }
        }
        catch (Exception e){
            Log.i(TAG, "release camera 2 error : " + e.getMessage());
        }
    }

    public Camera getCamera(){
        return mCamera;
    }

    /**
     * Reads fresh parameters each call; null when closed or when the read throws.
     */
    public Camera.Parameters getCameraParameters(){
        Camera.Parameters parameters = null;
        try {
            if (mCamera != null) {
                parameters = mCamera.getParameters();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getCameraParameters error: " + e.toString());
        }
        return parameters;
    }

    public int getiCurrentIndex() {
        return iCurrentIndex;
    }

    // 将逻辑摄像头索引转换为Camera1的实际索引
    private int getCameraIndex(int cameraIndex) {
        return DeviceManager.getCamera1Index(cameraIndex);
    }

    public void startPreviewByCounter() {
        // Logs the counter before and after the base-class increment.
        Log.d(TAG, "count=" + getCount());
        super.increment();
        Log.d(TAG, "count=" + getCount());
    }

    public void stopPreviewByCounter() {
        Log.d(TAG, "count=" + getCount());
        super.decrement();
        Log.d(TAG, "count=" + getCount());
    }

    /**
     * Typed variant of the counter wrappers, passing the type to the base class.
     */
    public void startPreviewByCounter(Type type){
        Log.d(TAG, "count=" + getCount() + ", type = " + type);
        super.increment(type);
        Log.d(TAG, "count=" + getCount() + ", type = " + type);
    }
    public void stopPreviewByCounter(Type type){
        Log.d(TAG, "count=" + getCount() + ", type = " + type);
        super.decrement(type);
        Log.d(TAG, "count=" + getCount() + ", type = " + type);
    }

    public int getPreviewCount() {
        return getCount();
    }

    /**
     * The watchdog calls this after closing the camera, so the next start counts from zero.
     */
    public void previewCounterReSet(){
        super.reset();
    }

    /**
     * Refreshes the cached parameters before reading the colour effect; null when closed.
     */
    public String getJavaColorEffect(){
        if(mCamera == null){
            return null;
        }
        mCameraParameters = mCamera.getParameters();
        return mCameraParameters.getColorEffect();
    }

    /**
     * Runs only in system-preview mode. It opens the camera if needed, with a negative index
     * clamped to 0, then stops the preview and restarts it on the given holder.
     */
    public void systemPreviewCameraReset(SurfaceHolder holder){
        if(mpu.getMpuShareDate().isSystemPreview()) {
            if (mpu == null) return;
            if (mCamera == null){
                int idx = mcu.getCameraIndex();
                if(idx < 0){
                    idx = 0;
                }
                mCamera = openJavaCamera(idx);
                if (mCamera == null) return;
            }
            CameraParam param = mcu.getCameraParam();
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            try {
                // startPreview may still replace this holder with the preview activity's surface
                // or the meeting surface.
                startPreview(param.width, param.height, holder);
            } catch (Exception e) {
                Log.e(TAG, "systemPreviewCameraReset error " + e.toString());
            }
        }
    }


    /**
     * If the device's brightness-values list is absent or all integers, the value is set as a
     * number. Otherwise it is used as an index into low/middle/high, so 2 sets "high". Failures
     * are swallowed.
     */
    public void setBrightnessValue(int value){
        if(mCamera == null){
            return;
        }
        try {
            mCameraParameters = mCamera.getParameters();
            String str = mCameraParameters.get("brightness-values");
            if(str == null || subStringIsInteger(str) == true){
                mCameraParameters.set("brightness", value);
            }else{
                mCameraParameters.set("brightness", intToStringMode(value));
            }
            mCamera.setParameters(mCameraParameters);
        }
        catch (Exception e){
        }

    }

    /**
     * Same numeric-or-mode rule as setBrightnessValue, for saturation.
     */
    public void setSaturationValue(int value){
        if(mCamera == null){
            return;
        }
        try {
            mCameraParameters = mCamera.getParameters();
            String str = mCameraParameters.get("saturation-values");
            if(str == null || subStringIsInteger(str) == true){
                mCameraParameters.set("saturation", value);
            }else{
                mCameraParameters.set("saturation", intToStringMode(value));
            }
            mCamera.setParameters(mCameraParameters);
        }
        catch (Exception e){
        }
    }

    /**
     * Same numeric-or-mode rule as setBrightnessValue, for contrast.
     */
    public void setContrastValue(int value){
        if(mCamera == null){
            return;
        }
        try {
            mCameraParameters = mCamera.getParameters();
            String str = mCameraParameters.get("contrast-values");
            if(str == null || subStringIsInteger(str) == true){
                mCameraParameters.set("contrast", value);
            }else{
                mCameraParameters.set("contrast", intToStringMode(value));
            }
            mCamera.setParameters(mCameraParameters);
        }
        catch (Exception e){
        }
    }

    /**
     * Same numeric-or-mode rule as setBrightnessValue, for hue.
     */
    public void setHueValue(int value) {
        if (mCamera == null) {
            return;
        }
        try {
            mCameraParameters = mCamera.getParameters();
            String str = mCameraParameters.get("hue-values");
            if (str == null || subStringIsInteger(str) == true) {
                mCameraParameters.set("hue", value);
            } else {
                mCameraParameters.set("hue", intToStringMode(value));
            }
            mCamera.setParameters(mCameraParameters);
        } catch (Exception e) {
        }
    }

    /**
     * Tries three key layouts in turn: max-brightness/min-brightness, then
     * brightness-max/brightness-min, then the brightness-values list. getInt on a missing key
     * throws, which moves on to the next layout; a missing minimum defaults to 0.
     */
    public List<Integer> getSupportedBrightnessValue(){
        if(mCamera == null){
            return null;
        }
        List<Integer> list = null;
        mCameraParameters = mCamera.getParameters();
        list = new ArrayList<>();
        try{
            int max = mCameraParameters.getInt("max-brightness");
            int min = 0;
            try {
                min = mCameraParameters.getInt("min-brightness");
            }
            catch (Exception e){
            }
            // Example: max-brightness 6 with no minimum gives 0 through 6, seven entries. A
            // negative bound returns an empty list instead of trying the next layout.
            return integerRangeToList(list, min, max);
        }catch (Exception e) {
            try{
                int max = mCameraParameters.getInt("brightness-max");
                int min = 0;
                try{
                    min = mCameraParameters.getInt("brightness-min");
                }
                catch (Exception e2){
                }

                return integerRangeToList(list, min, max);
            }catch (Exception e1){
                try{
                // The values list is parsed token by token; mode names become 0 to 2 and unknown
                // names -1.
                return stringToList(list, mCameraParameters.get("brightness-values"));
                }
                catch (Exception e2){
                }
            }
        }
        return null;
    }

    /**
     * Same three-layout lookup as getSupportedBrightnessValue, for saturation keys.
     */
    public List<Integer> getSupportedSaturationValue(){
        if(mCamera == null){
            return null;
        }
        List<Integer> list = null;
        mCameraParameters = mCamera.getParameters();
        list = new ArrayList<>();
        try{
            int max = mCameraParameters.getInt("max-saturation");
            int min = 0;
            try {
                min = mCameraParameters.getInt("min-saturation");
            }
            catch (Exception e){
            }
            return integerRangeToList(list, min, max);
        }catch (Exception e) {
            try{
                int max = mCameraParameters.getInt("saturation-max");
                int min = 0;
                try{
                    min = mCameraParameters.getInt("saturation-min");
                }
                catch (Exception e2){
                }

                return integerRangeToList(list, min, max);
            }catch (Exception e1){
                try{
                    return stringToList(list, mCameraParameters.get("saturation-values"));
                }
                catch (Exception e2){
                }
            }
        }
        return null;
    }

    /**
     * Same three-layout lookup as getSupportedBrightnessValue, for contrast keys.
     */
    public List<Integer> getSupportedContrastValue(){
        if(mCamera == null){
            return null;
        }
        List<Integer> list = null;
        mCameraParameters = mCamera.getParameters();
        list = new ArrayList<>();
        try{
            int max = mCameraParameters.getInt("max-contrast");
            int min = 0;
            try {
                min = mCameraParameters.getInt("min-contrast");
            }
            catch (Exception e){
            }
            return integerRangeToList(list, min, max);
        }catch (Exception e) {
            try{
                int max = mCameraParameters.getInt("contrast-max");
                int min = 0;
                try{
                    min = mCameraParameters.getInt("contrast-min");
                }
                catch (Exception e2){
                }

                return integerRangeToList(list, min, max);
            }catch (Exception e1){
                try{
                    return stringToList(list, mCameraParameters.get("contrast-values"));
                }
                catch (Exception e2){
                }
            }
        }
        return null;
    }

    /**
     * Same three-layout lookup as getSupportedBrightnessValue, for hue keys.
     */
    public List<Integer> getSupportedHueValue(){
        if(mCamera == null){
            return null;
        }
        List<Integer> list = null;
        mCameraParameters = mCamera.getParameters();
        list = new ArrayList<>();
        try{
            int max = mCameraParameters.getInt("max-hue");
            int min = 0;
            try {
                min = mCameraParameters.getInt("min-hue");
            }
            catch (Exception e){
            }
            return integerRangeToList(list, min, max);
        }catch (Exception e) {
            try{
                int max = mCameraParameters.getInt("hue-max");
                int min = 0;
                try{
                    min = mCameraParameters.getInt("hue-min");
                }
                catch (Exception e2){
                }

                return integerRangeToList(list, min, max);
            }catch (Exception e1){
                try{
                    return stringToList(list, mCameraParameters.get("hue-values"));
                }
                catch (Exception e2){
                }
            }
        }
        return null;
    }

    /**
     * Returns the numeric brightness or, if it is a mode name, its index (low 0, middle 1, high
     * 2); -1 when closed or unreadable.
     */
    public int getBrightnessValue(){
        int iResult = -1;
        if(mCamera == null){
            return iResult;
        }
        try {
            mCameraParameters = mCamera.getParameters();
            return mCameraParameters.getInt("brightness");
        }
        catch (Exception e){
            try {
                // Reads the cached parameters, which are the ones fetched just above unless
                // getParameters itself threw.
                return stringModeToInt(mCameraParameters.get("brightness"));
            }
            catch(Exception e1){
            }
        }
        return iResult;
    }

    public int getSaturationValue(){
        int iResult = -1;
        if(mCamera == null){
            return iResult;
        }
        try {
            mCameraParameters = mCamera.getParameters();
            return mCameraParameters.getInt("saturation");
        }
        catch (Exception e){
            try {
                return stringModeToInt(mCameraParameters.get("saturation"));
            }
            catch(Exception e1){
            }
        }
        return iResult;
    }

    public int getContrastValue(){
        int iResult = -1;
        if(mCamera == null){
            return iResult;
        }
        try {
            mCameraParameters = mCamera.getParameters();
            return mCameraParameters.getInt("contrast");
        }
        catch (Exception e){
            try {
                return stringModeToInt(mCameraParameters.get("contrast"));
            }
            catch(Exception e1){
            }
        }
        return iResult;
    }

    public int getHueValue(){
        int iResult = -1;
        if(mCamera == null){
            return iResult;
        }
        try {
            mCameraParameters = mCamera.getParameters();
            return mCameraParameters.getInt("hue");
        }
        catch (Exception e){
            try {
                return stringModeToInt(mCameraParameters.get("hue"));
            }
            catch(Exception e1){
            }
        }
        return iResult;
    }

    /**
     * Reads the vendor key exposure_mode as an integer; -1 when closed or the key is missing or
     * not numeric.
     */
    public int getExposureModeValue(){
        int iResult = -1;
        if(mCamera == null){
            return iResult;
        }
        try {
            mCameraParameters = mCamera.getParameters();
            return mCameraParameters.getInt("exposure_mode");
        }
        catch (Exception e){
        }
        return iResult;
    }

    /**
     * Reads the vendor key exposure_time as an integer with the same -1 fallback.
     */
    public int getExposureTimeValue(){
        int iResult = -1;
        if(mCamera == null){
            return iResult;
        }
        try {
            mCameraParameters = mCamera.getParameters();
            return mCameraParameters.getInt("exposure_time");
        }
        catch (Exception e){
        }
        return iResult;
    }

    /**
     * The position in this list is the integer form of a mode name: low 0, middle 1, high 2.
     */
    private List<String> modelist = new ArrayList<>(Arrays.asList("low","middle","high"));
    /**
     * True only if every comma-separated token parses: "0,1,2" is true, "low,high" is false.
     * Tokens are not trimmed, so "0, 1" is false.
     */
    private boolean subStringIsInteger(String in){
        try{
            for(String s : in.split(",")){
                try {
                    Integer.valueOf(s);
                }
                catch (NumberFormatException e){
                    return false;
                }
            }
            return true;
        }catch (Exception e){
        }
        return false;
    }

    /**
     * Null and unknown names both give -1.
     */
    private int stringModeToInt(String value){
        if(value == null) return -1;
        for(int i = 0 ; i < modelist.size() ; i++){
            if(modelist.get(i).equals(value)){
                return i;
            }
        }
        return -1;
    }

    /**
     * An index outside 0 to 2 makes get throw, so null is returned.
     */
    private String intToStringMode(int value){
        try {
            return modelist.get(value);
        }catch (Exception e){
        }
        return null;
    }

    /**
     * Fills an inclusive range, for example min 2 and max 4 give [2, 3, 4]. Negative bounds or max
     * below min leave the list unchanged.
     */
    private List<Integer> integerRangeToList(List<Integer> list, int min, int max){
        if(list == null || min < 0 || max < 0){
            return list;
        }
        if(max < min){
            return list;
        }
        for(int i = min; i <= max; i++){
            list.add(i);
        }
        return list;
    }


    /**
     * Tokens that are not integers go through stringModeToInt, so "low,5,foo" gives [0, 5, -1].
     */
    private List<Integer> stringToList(List<Integer> list, String value){
        if(list == null || value == null)
            return null;
        try {
            for(String s : value.split(",")){
                int tmp = 0;
                try{
                    tmp = Integer.valueOf(s);
                }
                catch (Exception e){
                    tmp = stringModeToInt(s);
                }
                list.add(tmp);
            }
        }catch (Exception e){
            list = null;
        }
        return list;
    }

    public void setCapture(boolean bCapture) {
        this.bCapture = bCapture;
    }

    public boolean isCapture(){
        return bCapture;
    }

    private SurfaceHolder videoMeetingHolder = null;
    /**
     * Used by startPreview instead of any other holder while the user is in a video meeting.
     */
    public void setVideoMeetingHolder(SurfaceHolder holder){
        this.videoMeetingHolder = holder;
    }

    /**
     * Restarts the preview. It picks the surface, checks the size against the supported list,
     * applies NV21, focus, exposure and zoom settings, queues four callback buffers and installs
     * the frame callback. Without an open camera it does nothing.
     */
    public void startPreview(int width, int height, SurfaceHolder holder) throws Exception{
        if(mCamera == null){
            return;
        }
        mCamera.stopPreview();
        // In system-preview mode, a created preview-activity surface replaces the holder passed
        // in.
        if (mpu.getMpuShareDate().isSystemPreview()){
            if (mcu.getVideoPreviewActivity() != null) {
                if (mcu.getVideoPreviewActivity().isbSurfaceCreat()) {
                    holder = mcu.getVideoPreviewActivity().getSurfceView().getHolder();
                }
            }
        }
        // Checked last, so a meeting surface wins over both the argument and the system-preview
        // surface.
        if (videoMeetingHolder != null && mcu.getNewMsgActivity() != null
                && mcu.getNewMsgActivity().isMeInVideoMeeting()) {
                holder = videoMeetingHolder;
        }
        Camera.Parameters parameters = mCamera.getParameters();

        // Vendor key for noise reduction; devices that don't know it keep their default.
        parameters.set("3dnr-mode", "on");//开启降噪

        List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
        for(Camera.Size sz : sizes){
            Log.i(TAG,""+sz.width+"x"+sz.height);
        }
        Log.i(TAG,"setPreviewSize="+width+","+height);
        boolean isSupport = false;
        // Only an exact width and height match is accepted; anything else falls back to 640x480.
        for(int i = 0; i < sizes.size(); i++){
            Camera.Size s = sizes.get(i);
            if(s.width == width && s.height == height) {
                parameters.setPreviewSize(width, height);
                isSupport = true;
                break;
            }
        }
        if(isSupport == false) {
            width = 640;
            height = 480;
            parameters.setPreviewSize(width, height);
        }
        // Stored for the frame callback, which treats these as the unrotated dimensions.
        iWidth = width;
        iHeight = height;
        Log.i(TAG,"setPreviewSize="+width+","+height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        // Focus is configured only for logical cameras 0 and 4: continuous video when back-camera
        // autofocus is on, else auto mode, which focusOnTouch can then trigger.
        if(mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 4)
        {
            List<String> focusModes = getSupportFocusModes();
            if (mcu.getMcuShareDate().isbBackCameraAutoFocus()) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
            }else{
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
        }
        // 0 leaves the device's default exposure compensation; any other value is applied and the
        // auto-exposure lock is released.
        int iSysValue = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM1_EXPOSURE_COMPENSATION, 0).intValue();
        if (iSysValue != 0){
            parameters.setExposureCompensation(iSysValue);
            parameters.setAutoExposureLock(false);
        }

        // -1 means no base zoom is configured.
        iSysValue = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM1_BASE_ZOOM, -1).intValue();
        if (iSysValue != -1){
            parameters.setZoom(iSysValue);
        }

        // Parameters are applied before the buffer is sized, so getPreviewSize below reports the
        // size the device accepted.
        mCamera.setParameters(parameters);
        if (holder != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (Exception e) {
                Log.e(TAG, "setPreviewDisplay error " + e.toString());
            }
        }
        Camera.Size size = mCamera.getParameters().getPreviewSize();//获取预览大小

        // NV21 uses 12 bits per pixel: 1280x720 gives 1,382,400 bytes and 640x480 gives 460,800.
        final int bufferSize = size.width * size.height
                * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        iBufferSize = bufferSize;

        // Four buffers circulate. Each frame's buffer is returned at the end of the callback; with
        // buffered callbacks, frames are dropped while none are queued.
        for (int i = 0; i < 4; ++i) {
            mCamera.addCallbackBuffer(new byte[bufferSize]);
        }
        videoDataCount = 0;
        Log.i(TAG, "holder = " + holder);
        // The offscreen texture is only used when no surface was chosen.
        if (holder == null) {
            mCamera.setPreviewTexture(mSurfaceTexture);
        }
        // Rotation is read once per startPreview, so a changed rotation setting takes effect at
        // the next restart.
        final int rotateDegree = getRotateDegree();

        mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback(){
            // The snapshot cadence is kept per callback instance, so each startPreview starts
            // counting from zero.
            int frameCounts = 0;
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if(camera == null){
                    Log.e(TAG,"onPreviewFrame camera is null!!!!");
                }
                if (data == null) {
                    Log.e(TAG,"onPreviewFrame data is null!!!!!");
                    return;
                }else {
                    // The watchdog compares this timestamp with the clock to detect a stall.
                    lGetPreviewBufferTime = SystemClock.elapsedRealtime();
                    int iWidth = 0, iHeight = 0;
                    byte[] finalData = data;
                    // Rotation writes into a separate buffer. Rotating 1280x720 by 90 or 270 gives
                    // frames described as 720x1280; 180 keeps 1280x720.
                    if (rotateDegree != 0) {
                        if(rotateData == null || rotateData.length != data.length) {
                            rotateData = new byte[data.length];
                            // The rotation setup is redone whenever the target buffer is
                            // reallocated.
                            BVCU.getSDK().YUV420RotateInit(CameraHolder.this.iWidth, CameraHolder.this.iHeight);
                        }
                        BVCU.getSDK().YUV420Rotate(data, CameraHolder.this.iWidth, CameraHolder.this.iHeight, rotateData,
                                CameraHolder.this.iWidth, CameraHolder.this.iHeight, 0, rotateDegree, rotateDegree == 270 ? true : false);
                        finalData = rotateData;
                        if (rotateDegree % 180 == 90) {
                            iWidth = CameraHolder.this.iHeight;
                            iHeight = CameraHolder.this.iWidth;
                        }else{
                            iWidth = CameraHolder.this.iWidth;
                            iHeight = CameraHolder.this.iHeight;
                        }
                    }else{
                        iWidth = CameraHolder.this.iWidth;
                        iHeight = CameraHolder.this.iHeight;
                    }
                    // In mono mode every byte after the Y plane (width times height) is set to
                    // 128. For 640x480 that is 153,600 bytes after the first 307,200, leaving a
                    // grey image.
                    if(modeMono && iWidth * iHeight < finalData.length){
                        Arrays.fill(finalData, iWidth * iHeight, finalData.length, (byte) 128);
                    }
                    // Detectors run on the callback's thread and must not keep the array: the
                    // camera buffer is returned below and the rotate buffer is overwritten by the
                    // next frame.
                    for(PreviewDetectCallback callback : detectCallbackList){
                        callback.onDetect(finalData, iWidth, iHeight);
                    }
                    int copyLen = finalData.length;
                    // Rotation keeps the length, so this only skips frames whose size differs from
                    // the current preview's buffer.
                    if (copyLen == iBufferSize) {
                        if (mcu.getMcuShareDate().ismUploadPicture()) {
                            frameCounts ++;
                            // Every Nth frame is copied, N being the configured interval: with 25,
                            // one frame in 25. Since the counter starts at 1, an interval of 0 or
                            // below never matches.
                            if (frameCounts == mcu.getMcuShareDate().getmFrameInterapteNums()) {
                                copyCameraData = new byte[finalData.length];
                                System.arraycopy(finalData, 0, copyCameraData, 0, finalData.length);
                                frameCounts = 0;
                                // The JPEG is saved on the main thread, off the camera callback.
                                BVHandlerUtils.sendMessage(CameraHolder.this.handler, Frame_Interception_Camera_Date, copyCameraData);
                            }
                        }
                        if (bCapture) {
                            // Example with output 30: process 20 gives 30 / 10 = 3, so two frames
                            // are kept and the third dropped. Process 10 gives 30 / 20 = 1, so the
                            // other branch keeps one frame each time 30 / 10 = 3 frames have
                            // passed.
                            if (iProcessFramerate != 0 && iProcessFramerate != iOutputFramerate) {
                                int iStep = iOutputFramerate / (iOutputFramerate - iProcessFramerate);
                                if (iStep > 1) {
                                    if (++iFrameCounter < iStep) {
                                        // The timestamp is the sum of elapsed real time and the
                                        // application's boot time, multiplied by 1000.
                                        inputVideoData(finalData, finalData.length, (SystemClock.elapsedRealtime() + mcu.getBootTime()) * 1000, iWidth, iHeight);
                                    } else {
                                        iFrameCounter = 0;
                                    }
                                } else {
                                    if (++iFrameCounter >= (iOutputFramerate / iProcessFramerate)) {
                                        iFrameCounter = 0;
                                        inputVideoData(finalData, finalData.length, (SystemClock.elapsedRealtime() + mcu.getBootTime()) * 1000, iWidth, iHeight);
                                    }
                                }
                            } else {
                                inputVideoData(finalData, finalData.length, (SystemClock.elapsedRealtime() + mcu.getBootTime()) * 1000, iWidth, iHeight);
                            }
                        }
                    }
                }
                // The buffer is returned even for dropped or skipped frames; if it weren't, the
                // queue would drain after four frames.
                if(camera != null) {
                    camera.addCallbackBuffer(data);
                }
            }
        });
        mCamera.startPreview();
    }

    /**
     * A single worker, so queued watchdog tasks run one after another and never overlap.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * True only while the watchdog is restarting; reset in the finally block whatever the outcome.
     */
    private boolean isRestartCamera = false;
    public boolean isRestartCamera(){
        return isRestartCamera;
    }

    /**
     * Set on initialize and cleared on release; the watchdog exits its loop once it reads false.
     */
    private boolean bCheckCameraStatus = true;
    private long lGetPreviewBufferTime = 0;
    /**
     * Polls once a second while the flag is on and the counter is nonzero. The task ends as soon
     * as the counter is zero or the flag is off. When the last frame is more than 5000 ms old, it
     * closes transmission and the camera, then restarts preview or the app and resumes recording
     * if needed.
     */
    private void checkCameraStatus() {
        if (!DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_NEED_WATCHDOG, false).booleanValue()){
            return;
        }

        // Resetting the timestamp makes the first gap count from now rather than from the previous
        // session's last frame.
        lGetPreviewBufferTime = SystemClock.elapsedRealtime();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "checkCameraStatus start = " + bCheckCameraStatus);
                    isRestartCamera = false;
                    while(true) {
                        if (bCheckCameraStatus) {
                            long lTime = SystemClock.elapsedRealtime() - lGetPreviewBufferTime;
                            Log.i(TAG, "checkCameraStatus D-value = " + lTime + ", CameraCount=" +getCount());
                            if (getCount() != 0) {
                                // Example: a counter of 2 and a last frame 6200 ms ago passes this
                                // check and triggers a restart; 4000 ms keeps polling.
                                if (lTime <= 5000) {
                                    Thread.sleep(1000);
                                    continue;
                                }
                                BVLog.Info(BVLog.MessageType.ACTION, "Restart Camera D-value = " + lTime);
                                isRestartCamera = true;
                            }
                        }
                        if (isRestartCamera) {
                            boolean bFileMark = mpu.getStorageFileMark();
                            Log.i(TAG, "checkCameraStatus isRecord:" + mpu.getMpuShareDate().isRecord() + ", bFileMark = " + bFileMark);
                            boolean isRecord = false;
                            // Remembers that recording was on. Afterwards, if recording has
                            // stopped, the file mark is restored and StorageMgr.isRecord is called
                            // again.
                            if (mpu.getMpuShareDate().isRecord()) {
                                StorageMgr.getInst().isRecord();
                                isRecord = true;
                            }
                            // Transmission is closed and given 500 ms before the camera is torn
                            // down.
                            Utils.closeTrans(mcu);
                            Thread.sleep(500);
                            // The camera is closed and the counter reset so the restart below
                            // begins from a count of one.
                            if (getCount() > 0) {
                                closeJavaCamera();
                                previewCounterReSet();
                            }
                            // With a preview activity present the camera is restarted through the
                            // counter; otherwise the screen is woken and the app restarted, with a
                            // one-second pause.
                            if (mcu.getVideoPreviewActivity() != null){
                                startPreviewByCounter();
                            }else{
                                Log.i(TAG, "start app");
                                wakeUpAndUnlock();
                                Thread.sleep(1000);
                            }

                            if (isRecord && (!mpu.getMpuShareDate().isRecord())) {
                                Log.i(TAG, "checkCameraStatus reRecord!");
                                mpu.setStorageFileMark(bFileMark);
                                StorageMgr.getInst().isRecord();
                            }
                            Thread.sleep(1000);
                            isRestartCamera = false;
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "checkCameraStatus exception:"+ e.getMessage());
                }
                finally {
                    isRestartCamera = false;
                }
                Log.i(TAG, "checkCameraStatus End!");
            }
        };
        executorService.execute(runnable);
    }

    private long videoDataTime = 0;
    private int videoDataCount = 0;
    /**
     * Drops frames when there is no connection. It logs the rate once a second, mirrors if
     * configured, draws the OSD, feeds PUCore and then one platform back end by index 0 to 3; any
     * other index feeds only PUCore.
     */
    private void inputVideoData(byte[] data, int size, long timestamp, int iWidth, int iHeight) {
        if (mcu.getConnection() == null) {
            return;
        }
        try {
            // Within each one-second window frames are counted; the frame that opens a new window
            // logs the count and resets it.
            if ((SystemClock.elapsedRealtime() - videoDataTime) >= 1000) {
                Log.i(TAG, "videoDataCount=" + videoDataCount);
                videoDataTime = SystemClock.elapsedRealtime();
                videoDataCount = 0;
            }else{
                videoDataCount += 1;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Mirroring happens in place after the detect callbacks ran, so detectors see the
        // unmirrored frame while encoders get the mirrored one.
        if (needMirror()) {
            ImageReaderHandler.NV21_mirror(data, iWidth, iHeight);
        }
        // The OSD is drawn into the same array before any encoder input, so every back end
        // receives the overlay.
        PUCore.getSDK().renderOSD(data, iWidth, iHeight, true);
        PUCore.getSDK().inputVideoData(data, size, timestamp, iWidth, iHeight);
        if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
            BVCU.getData().inputVideoData(data, size, timestamp, iWidth, iHeight);
        } else if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
            BV28181.getData().inputVideoData(data, size, timestamp, iWidth, iHeight);
        }else if(mcu.getMcuShareDate().getPlatformIndex() ==2){
            BVRtspServer.inputVideoData(data, size, timestamp, iWidth, iHeight);
        }else if(mcu.getMcuShareDate().getPlatformIndex() == 3){
            // The RTMP input takes the timestamp last, unlike the other back ends.
            BVRtmp.inputVideoData(data, size, iWidth, iHeight, timestamp);
        }
    }

    private MCUApplication mcu;
    private MPUApplication mpu;
    /**
     * Read by the preview callback on each frame; setModeMono and the open and close paths change
     * it.
     */
    private boolean modeMono = false;





    /**
     * Used by the watchdog when no preview activity exists. It wakes the screen if it is off,
     * dismisses the keyguard and restarts the app, logging whether the restart succeeded.
     */
    public void wakeUpAndUnlock() {
        //获取电源管理器对象
        PowerManager pm = (PowerManager) mcu.getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            //点亮屏幕
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "mcu bright");
            // The lock is released right after acquisition, so it turns the screen on without
            // holding it on.
            wl.acquire(20000);
            wl.release();
        }
        //得到键盘锁管理器
        KeyguardManager km= (KeyguardManager) mcu.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("mcu unLock");
        // Re-enabling first and then disabling makes the disable take effect even if this lock had
        // disabled the keyguard before.
        kl.reenableKeyguard();
        kl.disableKeyguard();
        boolean result = Utils.reStartApp(mcu);
        Log.i(TAG,"restart result=" + result);
    }

    /**
     * Keeps the callback's mono fill and the peripheral colour effect in step.
     */
    public void setModeMono(boolean modeMono) {
        this.modeMono = modeMono;
        PhlMgr.getInst().setOpenColorEffect(modeMono);
    }

    private boolean needMirror(){
        return DeviceManager.needCamera1Mirror(mcu.getCameraIndex());
    }

    public int getRotateDegree(){
        return getRotateDegree(mcu.getCameraIndex());
    }

    /**
     * The rotation comes from the device configuration for this index and the phone-degree-fix
     * setting.
     */
    public int getRotateDegree(int iCameraIndex){
        int rotateDegree = DeviceManager.getCamera1Rotation(iCameraIndex, mcu.getMcuShareDate().isPhoneCameraDegreeFix());
        Log.i(TAG, "rotateDegree = " + rotateDegree);
        return rotateDegree;
    }

    /**
     * Runs on the main looper; it serves both the posted detect-list changes and the snapshot
     * messages, creating the JPEG saver on first use.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case Frame_Interception_Camera_Date:        //摄像头的视频顿截取
                    byte[] p = (byte[]) msg.obj;
                    if (mpuSaveJPG == null) {
                        mpuSaveJPG = new MPUSaveJPG(context);
                    }
                    mpuSaveJPG.saveYuvImage(p);

                    break;
            }
        }
    };

    /**
     * Returns early when the feature is off, the camera is closed or continuous video focus is
     * active. Otherwise it switches to auto focus, places a box around the tap as the focus and
     * metering areas, and calls autoFocus. The result is ignored by the empty onAutoFocus.
     */
    public void focusOnTouch(MotionEvent event, View previewLayout, Activity activity) {
        if (!DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_FOCUS_SUPPORTED, true).booleanValue()){
            return;
        }
        try {

            if (mCamera == null) {
                return;
            }

            float x = event.getX();
            float y = event.getY();

            Camera.Parameters parameters = mCamera.getParameters();
            int previewW = previewLayout.getWidth();
            int previewH = previewLayout.getHeight();

            int focusX  = Math.round(x);
            int focusY  = Math.round(y);

            if(parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
                //连续聚焦模式不支持触摸聚焦
                return;
            }
            // Auto mode is set before the area check below, which also requires auto mode to be
            // supported before focus areas are set.
            if(getSupportFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (parameters.getMaxNumFocusAreas() > 0 && isSupported(
                    Camera.Parameters.FOCUS_MODE_AUTO,
                    parameters.getSupportedFocusModes())) {
                // Writes into the rect of the single preallocated focus area, so no new Area
                // objects are built per tap.
                calculateTapArea(1.0f, focusX, focusY, previewW, previewH, mFocusArea.get(0).rect, activity);
                parameters.setFocusAreas(mFocusArea);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                calculateTapArea(1.0f, focusX, focusY, previewW, previewH, mMeteringArea.get(0).rect, activity);
                parameters.setMeteringAreas(mMeteringArea);
            }
            mCamera.setParameters(parameters);
            mCamera.autoFocus(this);

        } catch (Exception e) {
            Log.d(TAG, "FOCUS ERROR " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A null supported list counts as unsupported.
     */
    private static  boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

    /**
     * With no open camera it opens the current index briefly and closes it again. That close also
     * runs the colour-effect, mono and IR resets of closeJavaCamera. An empty list is returned if
     * opening fails.
     */
    public List<String> getSupportFocusModes(){
        List<String> list = null;
        if(mCamera == null){
            mCamera = openJavaCamera(iCurrentIndex);
            if(mCamera == null){
                return new ArrayList<>();
            }
            list = mCamera.getParameters().getSupportedFocusModes();
            closeJavaCamera();
        }else {
            list = mCamera.getParameters().getSupportedFocusModes();
        }
        return list;
    }

    private List<Camera.Area> mFocusArea = new ArrayList<Camera.Area>();
    private List<Camera.Area> mMeteringArea;
    /**
     * Builds a 360-pixel square (360 times the weight) centred on the tap. Its left and top are
     * passed to Util.clamp with 0 and the view size minus 360 as bounds, and the square is then
     * mapped through the inverse of the matrix Util.prepareMatrix builds.
     */
    private void calculateTapArea(float focusWeight, float x, float y,
                                  int previewWidth, int previewHeight, Rect rect, Activity activity) {
        float areaMultiple = focusWeight;
        int areaSize = Float.valueOf(360 * areaMultiple).intValue();
        // Example: a tap at x = 100 gives 100 - 180 = -80 as the raw left edge before clamping to
        // between 0 and width minus 360.
        int left = Util.clamp((int)x - areaSize / 2,
                0, previewWidth - areaSize);
        int top = Util.clamp((int)y - areaSize / 2,
                0, previewHeight - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize,
                top + areaSize);
        Matrix matrix = new Matrix();
        Matrix metrix1 = new Matrix();
        int displayRotation = Util.getDisplayRotation(activity);
        // Index 4 is handed to the matrix helpers as 2, and the second argument of prepareMatrix
        // is false only for index 0.
        int iMetrixIndex = iCurrentIndex;
        if (iCurrentIndex == 4){
            iMetrixIndex = 2;
        }
        Util.prepareMatrix(metrix1, iMetrixIndex == 0 ? false : true, Util.getDisplayOrientation(displayRotation, iMetrixIndex),
                previewWidth, previewHeight);
        // The prepared matrix is inverted, so the rectangle is mapped in the opposite direction to
        // metrix1 before being written to the rect.
        metrix1.invert(matrix);
        matrix.mapRect(rectF);
        //将RectF转换为Rect
        Util.rectFToRect(rectF, rect);
    }
    /**
     * 重新打开摄像头并开始预览
     * @param cameraIndex 摄像头索引，-1表示使用当前设置的摄像头
     */
    public void refreshCamera(int cameraIndex){
        // Opens with Camera.open on the calling thread, not the camera thread. A given index is a
        // Camera1 index and is used as is; -1 means the application's current index, mapped to its
        // Camera1 index. interceptCameraAction receives cameraIndex as passed, including -1.
        try {
            // Releases the device without the colour-effect, IR and night-vision resets that
            // closeJavaCamera performs.
            if (mCamera != null) {
                try {
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                    copyCameraData = null;
                    Log.i(TAG, "closeJavaCamera");
                } catch (Exception e) {
                    Log.i(TAG, "release camera 2 error : " + e.getMessage());
                }
            }
            if(cameraIndex == -1){
                mCamera = Camera.open(getCameraIndex(mcu.getCameraIndex()));
            }else{
                mCamera = Camera.open(cameraIndex);
            }
            // Parameters are fetched and then passed to the UV-correction hook, which receives
            // cameraIndex as given (including -1), before they are applied.
            mCameraParameters = mCamera.getParameters();
            DeviceManager.interceptCameraAction(ICameraFeature.Action.CUSTOM_UV_CORRECTION, mCameraParameters, cameraIndex);
            mCamera.setParameters(mCameraParameters);
            // Restarts with the application's configured size and a null holder, so startPreview
            // picks the surface or falls back to the offscreen texture.
            startPreview(mcu.getCameraParam().width, mcu.getCameraParam().height, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "refreshCamera error " + e.toString());
        }
    }

}
