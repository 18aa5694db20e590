/*
 * Turns user and automatic triggers into video recording, audio recording, photo capture, burst
 * shooting, pre-recording and file marking, and reports each outcome as a CALL_ACTION code sent to
 * the application callback handler. isRecord, isAudio and isSavePhoto share one click timestamp
 * for debouncing, check permission, the storage flags and free space, and then either call
 * handlerMessage or capture directly. handlerMessage uses the static OLD_STATUS to drop repeated
 * starts and stops, and it opens or closes the camera around each session. Photo results come back
 * through MPUSaveJPG callbacks into photographFinish, which restores the preview and flash or
 * routes the file to an upload. init must run first, because every other method reads the context,
 * application and control fields it fills.
 */
package com.mivibex.framework.storage;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bill.AuthEntity;
import com.mivibex.bill.AuthError;
import com.mivibex.bill.BillTool;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.camera.CameraUtils;
import com.mivibex.camera.RtspManager;
import com.mivibex.common.AuthUtils;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FTPManager;
import com.mivibex.common.MCUPath;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.RunningAppTool;
import com.mivibex.common.SharedTools;
import com.mivibex.control.SnapshotProcess;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.system.CBattery;
import com.mivibex.framework.system.CPermission;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.R;
import com.mivibex.mcu.VideoPreviewActivity;
import com.mivibex.pu.ScreenshotCallback;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.storage.MPUSaveJPG;
import com.mivibex.storage.StorageStrategyControl;
import com.mivibex.storage.VideoPreviewControl;
import com.mivibex.sync.FileSyncUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Storage flags, click time, shutter flag, camera holder, JPEG saver and the extend-record timer
 * are static, so every instance shares them; the context, application and control fields are per
 * instance and stay null until init.
 */
public class StorageAction {

    private static final String TAG = "StorageAction";
    /**
     * These flags change only through the setters below. isRecord, isAudio and isSavePhoto report
     * a storage path error when the writable flag is false, and the burst loop stops on it.
     */
    private static boolean mExternalStorageAvailable = false;
    private static boolean mExternalStorageWriteable = false;
    public static final int PhotoStorageError = -102;
    public static final int VideoStorageError = -100;
    public static final int AudioStorageError = -101;

    /**
     * 删除文件
     */
    public static final int VideoFileDeleteError = -110;
    public static final int AudioFileDeleteError = -111;
    public static final int PhotoFileDeleteError = -112;
    public static final int VideoAudioFileDeleteError = -113;
    public static final int VideoPhotoFileDeleteError = -114;
    public static final int AudioPhotoFileDeleteError = -115;
    public static final int InsufficientStorage = -120;
    public static final int ALLFileDeleteError = -121;
    public static final int FileDeleteTypeError = -122;
    /*开始录像*/
    public static final int START_STORAGE = 1;
    /*停止录像*/
    public static final int STOP_STORAGE = -1;
    /*开始录音*/
    public static final int START_AUDIO = 2;
    /*停止录音*/
    public static final int STOP_AUDIO = -2;
    /*开启预录*/
    public static final int OPEN_PRERECORD = 3;
    /*关闭预录*/
    public static final int CLOSE_PRERECORD = -3;
    /**
     * Codes sent as Message.what by sendMessageUpdateActionInfo. They overlap numerically with the
     * START/STOP codes above (CALL_ACTION_END_RECORD and START_STORAGE are both 1), so a value
     * only has meaning together with the handler that receives it.
     */
    public static final int CALL_ACTION_START_RECORD = 0;
    public static final int CALL_ACTION_END_RECORD = 1;
    public static final int CALL_ACTION_START_AUDIO = 2;
    public static final int CALL_ACTION_END_AUDIO = 3;
    public static final int CALL_ACTION_START_PHOTO = 4;
    public static final int CALL_ACTION_PHOTO_TOAST = 5;
    public static final int CALL_ACTION_EXTEND_RECORD_WARN = 6;//延时录像提醒
    public static final int CALL_ACTION_AUDIO_BREAK_EXTEND_RECORD = 7;//录音打断延时录像
    public static final int CALL_ACTION_START_EXTEND_RECORD = 8;//开启延时录像定时器
    public static final int CALL_ACTION_FILE_DELETE_ERROR = 9;
    public static final int CALL_ACTION_START_PRERECORD = 10;  //开启预录
    public static final int CALL_ACTION_END_PRERECORD = 11;  //结束预录
    public static final int CALL_ACTION_STORAGE_INSUFFICIENT = 12;//存储空间不足
    public static final int CALL_ACTION_VIDEO_STORAGE_ERROR = 13;//录像存储路径错误
    public static final int CALL_ACTION_AUDIO_STORAGE_ERROR = 14;//录音存储路径错误
    public static final int CALL_ACTION_PHOTO_STORAGE_ERROR = 15;//拍照存储路径错误
    public static final int CALL_ACTION_MARK_FILE = 16;//文件标记
    public static final int CALL_ACTION_CANCEL_MARK = 17;//取消标记
    public static final int CALL_ACTION_RECORDING = 18;//录像中
    public static final int CALL_ACTION_POWER_LOW = 19;//电量低,不允许录像和录音
    /**
     * Last start or stop code that handlerMessage applied, used to drop duplicates. It starts at
     * -1, which equals STOP_STORAGE, so the first STOP_STORAGE does nothing. Video and audio share
     * this one value: after START_STORAGE and then START_AUDIO, a STOP_STORAGE is no longer
     * filtered.
     */
    public static int OLD_STATUS = -1;
    private Context context;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private SharedTools sharedTools;
    /**
     * One timestamp debounces recording, audio and photo presses alike, so a video press also
     * blocks an audio press made within 800 ms.
     */
    private static long btnClickTime;
    private StorageStrategyControl storageControl;
    private StorageControl recordStorageControl;
    public VideoPreviewControl previewControl;
    private static CameraHolder cameraHolder;
    private static MPUSaveJPG mpuSaveJPG;
    /**
     * Flash mode read from the Camera1 parameters 1000 ms after a shutter press; photographFinish
     * writes it back only when it is non-empty and differs from the current mode.
     */
    private String flashStatus = "";

    /**
     * Used on the snapshot path in isSavePhoto: the connection delivers YUV data here, and the
     * saver's finish callback then leads into photographFinish. The first argument is ignored.
     */
    private ScreenshotCallback screenshotCallback = new ScreenshotCallback() {
        @Override
        public void OnYUVData(int st4, byte[] yuvBuffer) {
            mpuSaveJPG.executeMyBitMapTask(yuvBuffer);
        }
    };
    /**
     * Bound to the main looper, so the delayed Camera2 close and the 1000 ms photo capture both
     * run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Casts the application context to MCUApplication, so this works only inside that application.
     * The camera holder and JPEG saver are static and are replaced on each call.
     */
    protected void init(Context context) {
        this.context = context.getApplicationContext();
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.mpu = mcu.getMPUApplication();
        sharedTools = mcu.getSharedTools();
        cameraHolder = CameraHolder.getCameraHolder(context);
        recordStorageControl = new StorageControl(context);
        storageControl = new StorageStrategyControl(context);
        previewControl = new VideoPreviewControl(context);
        initSaveJpg();
    }

    protected boolean ismExternalStorageWriteable() {
        return mExternalStorageWriteable;
    }

    protected void setmExternalStorageWriteable(boolean writeable) {
        mExternalStorageWriteable = writeable;
    }

    protected boolean ismExternalStorageAvailable() {
        return mExternalStorageAvailable;
    }

    protected void setmExternalStorageAvailable(boolean available) {
        mExternalStorageAvailable = available;
    }

    private void initSaveJpg() {
        if (mpuSaveJPG == null) {
            mpuSaveJPG = new MPUSaveJPG(context);
        }
        mpuSaveJPG = new MPUSaveJPG(context);
        // Single shots and every burst frame both end in photographFinish. An empty path is what
        // triggers its end-of-capture branch.
        mpuSaveJPG.setOnMPUSaveJPGFinish(new MPUSaveJPG.OnMPUSaveJPGFinish() {
            @Override
            public void onMPUSaveJPGFinish(String jpgPath) {
                Log.d(TAG, "拍照回调: " + jpgPath);
                photographFinish(jpgPath);
            }

            @Override
            public void onBurstShotResult(String jpgPath, int imgNowIndex, int imgTotal) {
                Log.d(TAG, "连拍回调: " + jpgPath + "  index=" + imgNowIndex + "   total=" + imgTotal);
                // On the last frame with an empty path (for example imgNowIndex 5 of imgTotal 5),
                // event 3210 is posted as well as the normal finish handling; every other result
                // only calls photographFinish.
                if (TextUtils.isEmpty(jpgPath) && imgNowIndex == imgTotal) {
                    photographFinish(jpgPath);
                    EventBusCustom.post(3210, jpgPath);
                } else {
                    photographFinish(jpgPath);
                }
            }
        });
    }

    /**
     * An empty path ends a capture: it closes the camera, frees the shutter, restarts the Camera1
     * preview and restores the flash. A non-empty path is a saved file that goes through the
     * upload routing below.
     */
    private void photographFinish(String photoPath) {
        if (TextUtils.isEmpty(photoPath)) {
            // isStopBurst is true while the burst loop runs, so the photo flag stays set between
            // burst frames and is cleared by the loop itself.
            if (!isStopBurst) {
                mpu.getMpuShareDate().setPhoto(false);
            }

            stopCamera();

            // Clearing the shutter flag here is what allows isSavePhoto to take the next single
            // shot.
            bPresShutter = false;

            if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                try {
                    // In system-preview mode the preview is stopped and restarted at the
                    // configured size. Otherwise it is only restarted, and only if the holder has
                    // a camera reference. Any exception is logged and the flash restore still
                    // runs.
                    if (mpu.getMpuShareDate().isSystemPreview()) {
                        Camera camera = cameraHolder.getCamera();
                        CameraParam param = mcu.getCameraParam();
                        camera.stopPreview();
                        cameraHolder.startPreview(param.width, param.height, null);
                    } else {
                        if (cameraHolder.hasReference()) {
                            cameraHolder.getCamera().startPreview();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                if (cameraHolder.getCamera() != null) {//恢复闪光灯状态
                    try {
                        Camera.Parameters parameters = cameraHolder.getCamera().getParameters();
                        String flashMode = parameters.getFlashMode();
                        // Skips the restore when the saved mode is empty (no shot read it yet) or
                        // already matches the current mode.
                        if (flashMode != null && !flashMode.equals(flashStatus) && !"".equals(flashStatus)) {
                            parameters.setFlashMode(flashStatus);
                            cameraHolder.getCamera().setParameters(parameters);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
            EventBusCustom.post(3367);
        } else {
            // Routing order: FTP when enabled, which needs auto upload and parameters; otherwise a
            // pending one-shot snapshot; otherwise auto sync; otherwise a manual photo counter;
            // and only when that counter is zero, an upload if the snapshot FTP ID is non-empty.
            if (mpu.getMpuShareDate().isFTPUpload()) {
                if (mpu.getMpuShareDate().getFtpSetting().isAutoUpload()) {
                    if (mpu.getMpuShareDate().getFtpParam() != null) {
                        FTPManager.getInstance(context).addToUploadQueue(new File(photoPath), 2);
                        FTPManager.getInstance(context).startUpload();
                    }
                }
            } else {
                if (mpu.getSnapshotOne().isSnapshot) {
                    upLoadNRU(photoPath);
                } else if (mpu.getMpuShareDate().isAutoPhotoSync()) {
                    upLoadNRU(photoPath);
                    // The counter is decremented only while positive, so it never goes below zero
                    // here.
                    if (mcu.getHandPhotoCount() > 0) {
                        mcu.setHandPhotoCount(mcu.getHandPhotoCount()
                                - 1);
                    }
                } else {
                    // Each manual photo uses up one count without uploading; for example, a count
                    // of 2 becomes 1 and this file stays local.
                    if (mcu.getHandPhotoCount() > 0) {
                        mcu.setHandPhotoCount(mcu.getHandPhotoCount()
                                - 1);
                    } else {
                        if (mpu.getSnapshot() != null
                                && !"".equals(mpu.getSnapshot().szFTPID)) {
                            upLoadNRU(photoPath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads only with network and login. A snapshot task sends the file directly and clears its
     * flag when the result is -1; other photos are queued with type 2 and the queue is started.
     * Without network or login, a pending snapshot flag is simply cleared.
     */
    private void upLoadNRU(String photoPath) {
        if (NetworkTools.isNetworkAvailable(context) && mcu.getMcuShareDate().isLogin()) {
            if (mpu.getSnapshotOne().isSnapshot) {
                mpu.getSnapshotOne().jpgPath = photoPath;
                if (FileSyncUtils.getFileSyncUtilsInstance(context).uploadFile2(photoPath) == -1) {
                    mpu.getSnapshotOne().isSnapshot = false;
                }
            } else {
                File photo = new File(photoPath);
                FileSyncUtils.getFileSyncUtilsInstance(context).addToUploadQueue(photo,
                        2);
                FileSyncUtils.getFileSyncUtilsInstance(context).uploadFile2FromQueue();
            }
        } else {
            if (mpu.getSnapshotOne().isSnapshot) {
                mpu.getSnapshotOne().isSnapshot = false;
            }
        }
    }

    /**
     * 开启摄像头
     */
    private void startCamera() {
        // Indexes 0, 1 and 4 use the built-in camera through counter-based preview starts, with
        // Camera2 or the Camera1 holder chosen by the shared setting. Index 3 opens the external
        // camera, and index 2 opens RTSP at the stored wireless address; each of these opens only
        // when not already open.
        if (mcu.getCameraIndex() == 1 || mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 4) {
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                Camera2Proxy.getInstance().startPreviewByCounter();
            } else {
                cameraHolder.startPreviewByCounter();
            }
        } else if (mcu.getCameraIndex() == 3) {
            if (!CameraUtils.getExtCamState()) {
                CameraUtils.openExtCameraOnly(context);
            }
        } else if (mcu.getCameraIndex() == 2) {
            if (!CameraUtils.getWifiIPCState()) {
                String path = sharedTools.getShareString("wireless_address", null);
                RtspManager.getInstance(context).openRtsp(path);
            }
        }
    }

    /**
     * 关闭摄像头
     */
    private void stopCamera() {
        if (mcu.getCameraIndex() == 1 || mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 4) {
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                // When the device feature flag is set, the Camera2 counter release is posted 200
                // ms later on the main handler instead of running at once.
                if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_DELAY_CLOSE_CAMERA, false)) {
                    handler.postDelayed(() -> {
                        Camera2Proxy.getInstance().stopPreviewByCounter();
                    }, 200);
                } else {
                    Camera2Proxy.getInstance().stopPreviewByCounter();
                }
            } else {
                cameraHolder.stopPreviewByCounter();
            }
        }

        // The WiFi IPC stream for index 2 closes only when media dir is 0 and no recording,
        // pre-recording or preview activity still uses it.
        if (mcu.getCameraIndex() == 3) {
            CameraUtils.closeExtCameraOnly(true);
        } else if (mcu.getCameraIndex() == 2) {
            if (mcu.getPUDeviceinfo().getMediaDir() == 0) {
                if (!mpu.getMpuShareDate().isRecord()
                        && !mpu.getMpuShareDate().isPreRecord()
                        && mcu.getVideoPreviewActivity() == null) {
                    CameraUtils.getInstance(context).closeWifiIPC();
                }
            }
        }
    }

    public void setBtnClickTime(long btnClickTime) {
        StorageAction.btnClickTime = btnClickTime;
    }

    public long getBtnClickTime() {
        return btnClickTime;
    }

    /*循环检测存储空间剩余情况*/
    public void startDetectStorageThread() {
        // Delegates to the preview control, which owns the remaining-space check loop.
        previewControl.detectStorageRemainThread();
    }

    protected void jumpStorage(StorageMgr.StorageActionEnum actionEnum) {
        // Launches the preview activity only when it is not already on top. NEW_TASK is set
        // because the start comes from the application context, and the action enum travels as the
        // "action" extra.
        if (!RunningAppTool.isTopActivity(mcu, VideoPreviewActivity.class.getName())) {
            // 启动录像预览窗口
            Intent intent = new Intent(mcu, VideoPreviewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("action", actionEnum);
            mcu.startActivity(intent);
        }
    }

    /**
     * Toggles video recording. The audio permission gate applies here too, and a denied check
     * returns before the debounce timestamp is touched.
     */
    protected void isRecord() {
        CPermission cPermission = (CPermission) SysMgr.getInst().getUnit(CPermission.class.getName());
        if (!cPermission.audioCheckPermission(context)) {
            return;
        }
        //防抖
        if (((System.currentTimeMillis() - btnClickTime) > 800) || btnClickTime == 0) {
            btnClickTime = System.currentTimeMillis();
            if (!mpu.getMpuShareDate().isRecord()) {
                if (mExternalStorageWriteable) {
                    // Without a service connection the press is dropped silently, yet it has
                    // already updated the debounce timestamp.
                    if (mpu.getmConnection() == null) {
                        return;
                    }
                    // Active audio is stopped first, so video and audio do not record at the same
                    // time from this entry point.
                    if (mpu.getMpuShareDate().isAudio()) {
                        Message message = new Message();
                        message.what = STOP_AUDIO;
                        handlerMessage(message);
                    }
                    storageControl.StorageStrategy(MCUPath.MPU_PATH_VIDEO);
                    if (storageControl.isStorage()) {
                        Message message = new Message();
                        message.what = StorageAction.START_STORAGE;
                        handlerMessage(message);
                    } else {
                        sendMessageUpdateActionInfo(CALL_ACTION_STORAGE_INSUFFICIENT);
                    }
                } else {
                    sendMessageUpdateActionInfo(CALL_ACTION_VIDEO_STORAGE_ERROR);
                }
            } else {
                Message message = new Message();
                message.what = StorageAction.STOP_STORAGE;
                handlerMessage(message);
            }
        }
    }

    protected void isAudio() {
        CPermission cPermission = (CPermission) SysMgr.getInst().getUnit(CPermission.class.getName());
        if (!cPermission.audioCheckPermission(context)) {
            return;
        }
        //防抖
        if (((System.currentTimeMillis() - btnClickTime) > 800) || btnClickTime == 0) {
            btnClickTime = System.currentTimeMillis();
            // When audio must not interrupt recording and video is running, the press only reports
            // the recording state.
            if (mpu.getMpuShareDate().isAudioNotInterruptRecord() && mpu.getMpuShareDate().isRecord()) {
                sendMessageUpdateActionInfo(CALL_ACTION_RECORDING);
                return;
            }
            if (!mpu.getMpuShareDate().isAudio()) {

                if (mExternalStorageWriteable) {
                    if (mpu.getmConnection() == null) {
                        return;
                    }
                    // Video is stopped before audio starts; START_AUDIO in handlerMessage checks
                    // the recording state again.
                    if (mpu.getMpuShareDate().isRecord()) {
                        Message message = new Message();
                        message.what = STOP_STORAGE;
                        handlerMessage(message);
                    }
                    storageControl.StorageStrategy(MCUPath.MPU_PATH_AUDIO);
                    if (storageControl.isStorage()) {
                        Message message = new Message();
                        message.what = StorageAction.START_AUDIO;
                        handlerMessage(message);
                    } else {
                        sendMessageUpdateActionInfo(CALL_ACTION_STORAGE_INSUFFICIENT);
                    }
                } else {
                    sendMessageUpdateActionInfo(CALL_ACTION_AUDIO_STORAGE_ERROR);
                }
            } else {
                Message message = new Message();
                message.what = StorageAction.STOP_AUDIO;
                handlerMessage(message);
            }
        }
    }

    /**
     * Set from the shutter press until photographFinish receives an empty path; while it is set,
     * further single-shot presses do nothing.
     */
    private static boolean bPresShutter = false;

    public static boolean getPresShutter() {
        return bPresShutter;
    }

    /**
     * Uses a longer 1800 ms debounce than recording. A rejected press still decrements the manual
     * photo counter by one.
     */
    protected void isSavePhoto(final boolean openFlash) {
        //防抖
        long cur_time = System.currentTimeMillis();
        if ((cur_time - btnClickTime) > 1800 || btnClickTime == 0) {
            btnClickTime = System.currentTimeMillis();
            if (mExternalStorageWriteable) {
                storageControl.StorageStrategy(MCUPath.MPU_PATH_IMAGE);
                if (storageControl.isStorage()) {
                    // A direct camera capture is used only when there is no recording or
                    // pre-recording, the camera index is not 3 or 2, and the screenshot feature is
                    // off. In every other case the connection's snapshot path handles it.
                    if (!mpu.getMpuShareDate().isRecord() && !mpu.getMpuShareDate().isPreRecord()
                            && mcu.getCameraIndex() != 3
                            && mcu.getCameraIndex() != 2 &&
                            !DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAMERA_PHOTO_SCREENSHOT, false)) {
                        //保存图像的线程已满时，提示用户稍后
                        if (!bPresShutter) {
                            // When all saver threads are busy, the user gets the photo toast and
                            // the shutter flag stays clear, so a later press can try again.
                            if (mpuSaveJPG.currentThreadCount() >= mpuSaveJPG.maxThreads()) {
                                Log.w(TAG, "too much threads[" + mpuSaveJPG.maxThreads() + "] is processing!");
                                sendMessageUpdateActionInfo(CALL_ACTION_PHOTO_TOAST);
                            } else {
                                bPresShutter = true;
                                startCamera();
                                // The capture runs 1000 ms after startCamera, on the main thread.
                                // The current flash mode is read at that point so photographFinish
                                // can restore it.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                                            try {
                                                flashStatus = cameraHolder.getCamera().getParameters().getFlashMode();
                                            } catch (Exception e) {
                                                Log.i(TAG, "run: " + e.getMessage());
                                            }
                                        }
                                        // Burst mode (feature flag plus burst setting) takes
                                        // priority, then Camera2, then a Camera1 shot that uses
                                        // openFlash. The photo flag and START_PHOTO are set only
                                        // when the chosen call returns true.
                                        if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM1_CUSTOM_PHOTO, false) && mpu.getMpuShareDate().isBurstShotMode()) {
                                            if (mpuSaveJPG.burstShotMode(cameraHolder.getCamera())) {
                                                mpu.getMpuShareDate().setPhoto(true);
                                                sendMessageUpdateActionInfo(CALL_ACTION_START_PHOTO);
                                            }
                                        } else if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                                            if (mpuSaveJPG.savePhotoCamera2()) {
                                                mpu.getMpuShareDate().setPhoto(true);
                                                sendMessageUpdateActionInfo(CALL_ACTION_START_PHOTO);
                                            }
                                        } else {
                                            if (mpuSaveJPG.savePhoto(cameraHolder.getCamera(), openFlash)) {
                                                mpu.getMpuShareDate().setPhoto(true);
                                                sendMessageUpdateActionInfo(CALL_ACTION_START_PHOTO);
                                            }
                                        }
                                        EventBusCustom.post(3367);
                                    }
                                }, 1000);
                            }
                        }
                    } else {
                        // The snapshot path needs the service connection. It registers a
                        // SnapshotProcess, requests the snapshot with screenshotCallback, and
                        // marks the photo as started at once, before any data arrives.
                        if (mpu.getmConnection() == null) {
                            Log.i(TAG, "抓拍失败");
                            return;
                        } else {
                            startCamera();
                            mcu.getConnection().getProcessManager().addProcess(new SnapshotProcess(context));
                            mpu.getmConnection().extcamSnapshot(screenshotCallback);
                            mpu.getMpuShareDate().setPhoto(true);
                            sendMessageUpdateActionInfo(CALL_ACTION_START_PHOTO);
                            EventBusCustom.post(3367);
                        }
                    }
                } else {
                    sendMessageUpdateActionInfo(CALL_ACTION_STORAGE_INSUFFICIENT);
                }
            } else {
                sendMessageUpdateActionInfo(CALL_ACTION_PHOTO_STORAGE_ERROR);
            }
        } else {
            mcu.setHandPhotoCount(mcu.getHandPhotoCount()
                    - 1);
        }
    }

    /**
     * True while the burst loop should keep running. startBurst sets it from isStart, and the loop
     * clears it when it stops.
     */
    private boolean isStopBurst = false;
    private int tempCount = 0;
    private int maxCount = 0;
    private Thread burstThread = null;

    /**
     * 开始连拍，连拍开始时开启摄像头，连拍结束关闭摄像头
     *
     * @param isStart        true-开始连拍，false-停止连拍
     * @param iSequenceCount 连拍周期次数
     */
    protected void startBurst(boolean isStart, int iSequenceCount) {
        // Calling with false only clears the flag and the photo state; the running loop sees this
        // at its next check. Example: count 3 with 4 pictures per cycle takes 3 cycles of 4 shots,
        // and a count of 0 repeats until stopped.
        Log.i(TAG, "startBurst isStart=" + isStart + "   iSequenceCount=" + iSequenceCount);
        isStopBurst = isStart;
        tempCount = 0;
        maxCount = iSequenceCount;
        mpu.getMpuShareDate().setPhoto(isStart);
        if (isStart) {
            BVLog.Info(BVLog.MessageType.ACTION, "Continuous shooting period", iSequenceCount);
        } else {
            BVLog.Info(BVLog.MessageType.ACTION, "Continuous shooting end");
        }
        if (!isStopBurst) {
            Log.i(TAG, "stop burst");
            return;
        }
        // A live thread is reused; the counters reset above then apply to it, which restarts its
        // cycle count.
        if (burstThread != null) {
            return;
        }
        startCamera();
        EventBusCustom.post(3367);
        burstThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isStopBurst) {
                    Log.i(TAG, "连拍周期：" + maxCount);
                    try {
                        for (int i = 0; i < mpu.getSnapshotParam().iSequencePicCount; i++) {
                            Log.i(TAG, "连拍中 i=" + i);
                            // Checked before every shot, so a stop request, a storage write loss
                            // or a lack of space ends the burst at the next frame.
                            if (!isStopBurst || !mExternalStorageWriteable || !storageControl.isStorage()) {
                                Log.i(TAG, "停止连拍");
                                isStopBurst = false;
                                break;
                            }
                            // Each frame goes through the manager's isSavePhoto, so it is subject
                            // to the same 1800 ms debounce and shutter-flag checks as a manual
                            // press.
                            StorageMgr.getInst().isSavePhoto(false);
                            if (i < mpu.getSnapshotParam().iSequencePicCount - 1) {
                                // The interval sleep follows every frame except the last of a
                                // cycle; for 4 pictures that makes 3 sleeps, then the cycle delay.
                                Thread.sleep(mpu.getSnapshotParam().iSequenceInterval);
                            }
                        }
                        // Example: with maxCount 2, tempCount reaches 1 after the first cycle and
                        // 2 after the second, which ends the loop.
                        if (maxCount > 0 && (++tempCount >= maxCount)) {
                            Log.i(TAG, "连拍周期结束");
                            isStopBurst = false;
                            break;
                        }
                        if (isStopBurst) {
                            Thread.sleep(mpu.getSnapshotParam().iSequenceDelay);
                        } else {
                            Log.i(TAG, "停止连拍");
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleanup runs on the burst thread: it clears the thread reference so a new burst
                // can start, clears the timed-photo and photo flags, posts event 2203 with false,
                // and closes the camera.
                burstThread = null;
                mpu.getMpuShareDate().setTimePhoto(false);
                mpu.getMpuShareDate().setPhoto(false);
                EventBus.getDefault().post(new EventBusMessage(2203, new Object[]{false}));
                stopCamera();
                EventBusCustom.post(3367);
            }
        });
        burstThread.start();
    }

    /**
     * 开关预录
     *
     * @param isPreRecord true-开启预录，false-关闭预录
     */
    protected void isOpenPreRecord(boolean isPreRecord) {
        // Routes through handlerMessage, where both directions are ignored while video is
        // recording.
        if (isPreRecord) {
            Message message = new Message();
            message.what = StorageAction.OPEN_PRERECORD;
            handlerMessage(message);
        } else {
            Message message = new Message();
            message.what = StorageAction.CLOSE_PRERECORD;
            handlerMessage(message);
        }
    }

    /**
     * 录像、录音中标记当前文件
     */
    protected void isMarkFile() {
        // Does nothing unless video or audio is active. The mark flag is toggled, and then the
        // active process is ended and started again immediately.
        if (mpu.getMpuShareDate().isRecord() || mpu.getMpuShareDate().isAudio()) {
            if (mpu.getStorageFileMark()) {
                mpu.setStorageFileMark(false);
                sendMessageUpdateActionInfo(CALL_ACTION_CANCEL_MARK);
                BVLog.Info(BVLog.MessageType.ACTION, "Mark File Cancel");
            } else {
                mpu.setStorageFileMark(true);
                sendMessageUpdateActionInfo(CALL_ACTION_MARK_FILE);
                BVLog.Info(BVLog.MessageType.ACTION, "Mark File");
            }
            if (mpu.getMpuShareDate().isRecord()) {
                recordStorageControl.endRecordProcess();
                recordStorageControl.startRecordProcess();
            } else if (mpu.getMpuShareDate().isAudio()) {
                recordStorageControl.endAudioRecordEvent();
                recordStorageControl.startAudioRecordEvent();
            }
        }
    }

    /**
     * 自动录像：开启了自动录像且未在录像时，启动录像
     */
    protected void autoVideo() {
        Log.d(TAG, "----------自动录像 isAutoVideo = " + mpu.getMpuShareDate().isAutoVideo());
        // Starts recording only when storage is writable, auto video is on and nothing is
        // recording yet. With auth checking enabled, a failed registration shows a toast with the
        // auth error and returns.
        if (StorageMgr.getInst().ismExternalStorageWriteable()) {
            if (mpu.getMpuShareDate().isAutoVideo() && !mpu.getMpuShareDate().isRecord()) {
                if (BillTool.bCheckAuth) {
                    AuthEntity authEntity = mcu.getAuthEntity();
                    if (!AuthUtils.checkAuthRegister(mcu)) {
                        String text = mcu.getString(R.string.AutomaticVideo) + mcu.getString(R.string.Dispatch_operation_failed) + "[" + mcu.getString(R.string.AuthFail) + AuthError.getInstance(mcu).getError(authEntity.getAuthStatus()) + "]";
                        Log.i(TAG, text);
                        ToastUtils.showToast(mcu, text);
                        BVLog.Info(BVLog.MessageType.ACTION, "Auto video record fail, authStatus = " + authEntity.getAuthStatus());
                        return;
                    }
                }
                storageControl.StorageStrategy(MCUPath.MPU_PATH_VIDEO);
                if (storageControl.isStorage()) {
                    BVLog.Info(BVLog.MessageType.ACTION, "Auto Record");
                    // isRecord repeats the permission, debounce and space checks, so an auto start
                    // within 800 ms of a press is dropped.
                    StorageMgr.getInst().isRecord();
                } else {
                    sendMessageUpdateActionInfo(CALL_ACTION_STORAGE_INSUFFICIENT);
                }
            }
        }
    }

    /**
     * 自动录音：开启了自动录音且未在录音时，启动录音
     */
    protected void autoAudio() {
        // Mirrors autoVideo for audio without the auth check; isAudio still applies its own
        // debounce and recording-interrupt rules.
        if (StorageMgr.getInst().ismExternalStorageWriteable()) {
            if (mpu.getMpuShareDate().isAutoAudio() && !mpu.getMpuShareDate().isAudio()) {
                storageControl.StorageStrategy(MCUPath.MPU_PATH_AUDIO);
                if (storageControl.isStorage()) {
                    BVLog.Info(BVLog.MessageType.ACTION, "Auto Audio");
                    StorageMgr.getInst().isAudio();
                } else {
                    sendMessageUpdateActionInfo(CALL_ACTION_STORAGE_INSUFFICIENT);
                }
            }
        }
    }

    /*退出时*/
    protected void finish() {
        // Stops sessions directly instead of through handlerMessage. A pending extend-record stop
        // is cancelled first, so its task cannot fire afterwards. When both sessions are active,
        // OLD_STATUS ends as STOP_AUDIO.
        if (mpu.getMpuShareDate().isRecord()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (task != null) {
                task.cancel();
                task = null;
            }
            mpu.getMpuShareDate().setRecord(false);
            recordStorageControl.endRecordProcess();
            OLD_STATUS = STOP_STORAGE;
            sendMessageUpdateActionInfo(CALL_ACTION_END_RECORD);
        }
        if (mpu.getMpuShareDate().isAudio()) {
            mpu.getMpuShareDate().setAudio(false);
            recordStorageControl.endAudioRecordEvent();
            sendMessageUpdateActionInfo(CALL_ACTION_END_AUDIO);
            OLD_STATUS = STOP_AUDIO;
        }
        stopCamera();
    }


    /**
     * Hold the pending extend-record stop; handlerMessage sets them, and finish cancels and clears
     * them.
     */
    private static Timer timer = null;
    private static TimerTask task = null;

    /**
     * Runs synchronously on the caller's thread, even though it takes a Message. arg2 may carry a
     * file-deletion error code for the stop cases.
     */
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case START_STORAGE:
                // The battery check comes before the duplicate guard. For example, a battery value
                // of 15 with a threshold of 15 refuses to record.
                if (((CBattery) SysMgr.getInst().getUnit(CBattery.class.getName())).getBatteryValue() <=
                        mpu.getMpuShareDate().getLowPowerPrice()) {
                    Log.i(TAG, "Power Low, Not Record");
                    sendMessageUpdateActionInfo(CALL_ACTION_POWER_LOW);
                    return;
                }
                if (OLD_STATUS != START_STORAGE) {
                    startCamera();

                    mpu.getMpuShareDate().setRecord(true);
                    recordStorageControl.startRecordProcess();
                    OLD_STATUS = START_STORAGE;
                    sendMessageUpdateActionInfo(CALL_ACTION_START_RECORD);
                }
                // With extend and auto-extend both on, a start immediately goes into STOP_STORAGE,
                // which schedules the timed stop, and then warns the user; recording continues
                // until that timer fires.
                if (mpu.getMpuShareDate().isExtendRecord()) {
                    if (mpu.getMpuShareDate().isbAutoExtendRecord()) {
                        Message message = new Message();
                        message.what = STOP_STORAGE;
                        handlerMessage(message);
                        sendMessageUpdateActionInfo(CALL_ACTION_EXTEND_RECORD_WARN);
                    }
                }
                break;
            case STOP_STORAGE:
                if (OLD_STATUS != STOP_STORAGE) {
                    // When the camera is restarting, recording stops at once with no extend timer
                    // and no END_RECORD message.
                    if ((!mcu.getMcuShareDate().isbWhetherUserCamera2() && cameraHolder.isRestartCamera()) || (mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().isRestartCamera())) {
                        mpu.getMpuShareDate().setRecord(false);
                        recordStorageControl.endRecordProcess();
                        stopCamera();
                        OLD_STATUS = STOP_STORAGE;
                        return;
                    }
                    if (mpu.getMpuShareDate().isExtendRecord()) {
                        // The extend time is in seconds; for example, 30 becomes 30000 ms.
                        int time = mpu.getMpuShareDate().getExtendRecordTime() * 1000;
                        final Timer extendTimer = new Timer();
                        task = new TimerTask() {
                            @Override
                            public synchronized void run() {
                                mpu.getMpuShareDate().setRecord(false);
                                recordStorageControl.endRecordProcess();
                                stopCamera();
                                sendMessageUpdateActionInfo(CALL_ACTION_END_RECORD);
                                extendTimer.cancel();
                            }
                        };
                        timer = extendTimer;
                        timer.schedule(task, time);
                        // START_EXTEND_RECORD is sent only for manual extension; the auto case
                        // sends its warning from START_STORAGE instead.
                        if (!mpu.getMpuShareDate().isbAutoExtendRecord()) {
                            sendMessageUpdateActionInfo(CALL_ACTION_START_EXTEND_RECORD);
                        }
                    } else {
                        mpu.getMpuShareDate().setRecord(false);
                        recordStorageControl.endRecordProcess();
                        // For built-in cameras under Camera2, the counter is released directly
                        // here, without the optional 200 ms delay in stopCamera.
                        if (mcu.getMcuShareDate().isbWhetherUserCamera2()
                                && (mcu.getCameraIndex() == 1 || mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 4)) {
                            Camera2Proxy.getInstance().stopPreviewByCounter();
                        } else {
                            stopCamera();
                        }
                        sendMessageUpdateActionInfo(CALL_ACTION_END_RECORD);
                    }
                    // A non-zero arg2 is forwarded as arg1 of the file-delete error message.
                    if (msg.arg2 != 0) {
                        sendMessageUpdateActionInfo(CALL_ACTION_FILE_DELETE_ERROR, msg.arg2);
                    }
                    OLD_STATUS = STOP_STORAGE;
                }
                break;
            case START_AUDIO:
                // The audio battery check sits inside the duplicate guard, so a repeated
                // START_AUDIO does not re-check the battery.
                if (OLD_STATUS != START_AUDIO) {
                    if (((CBattery) SysMgr.getInst().getUnit(CBattery.class.getName())).getBatteryValue() <=
                            mpu.getMpuShareDate().getLowPowerPrice()) {
                        Log.i(TAG, "Power Low, Not Audio");
                        sendMessageUpdateActionInfo(CALL_ACTION_POWER_LOW);
                        return;
                    }
                    // When audio may interrupt recording and an extended recording is active,
                    // audio is refused with its own code, and OLD_STATUS is left unchanged.
                    if (!mpu.getMpuShareDate().isAudioNotInterruptRecord() && mpu.getMpuShareDate().isRecord()) {
                        if (mpu.getMpuShareDate().isExtendRecord()) {
                            sendMessageUpdateActionInfo(CALL_ACTION_AUDIO_BREAK_EXTEND_RECORD);
                            return;
                        }
                    }
                    mpu.getMpuShareDate().setAudio(true);
                    recordStorageControl.startAudioRecordEvent();
                    sendMessageUpdateActionInfo(CALL_ACTION_START_AUDIO);
                    OLD_STATUS = START_AUDIO;
                }
                break;
            case STOP_AUDIO:
                if (OLD_STATUS != STOP_AUDIO) {
                    mpu.getMpuShareDate().setAudio(false);
                    recordStorageControl.endAudioRecordEvent();
                    sendMessageUpdateActionInfo(CALL_ACTION_END_AUDIO);
                    if (msg.arg2 != 0) {
                        sendMessageUpdateActionInfo(CALL_ACTION_FILE_DELETE_ERROR, msg.arg2);
                    }
                    OLD_STATUS = STOP_AUDIO;
                }
                break;
            case OPEN_PRERECORD:
                // Pre-recording opens or closes only when no real recording is active; otherwise
                // the request is dropped without any message.
                if (!mpu.getMpuShareDate().isRecord()) {
                    startCamera();
                    recordStorageControl.openPreRecord();
                    sendMessageUpdateActionInfo(CALL_ACTION_START_PRERECORD);
                }
                break;
            case CLOSE_PRERECORD:
                if (!mpu.getMpuShareDate().isRecord()) {
                    recordStorageControl.closePreRecord();
                    stopCamera();
                    sendMessageUpdateActionInfo(CALL_ACTION_END_PRERECORD);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Posts asynchronously to the application callback handler, with the extra value in arg1. Each
     * call builds a new Message instead of taking one from the pool.
     */
    private void sendMessageUpdateActionInfo(int ID, int arg) {
        Message message = new Message();
        message.what = ID;
        message.arg1 = arg;
        mcu.getCallback().handler.sendMessage(message);
    }

    private void sendMessageUpdateActionInfo(int ID) {
        Message message = new Message();
        message.what = ID;
        mcu.getCallback().handler.sendMessage(message);
    }

}
