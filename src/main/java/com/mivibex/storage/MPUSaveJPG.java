/*
 * Turns camera output into stamped JPEG files: frames from the legacy Camera API, a Camera2 proxy
 * or raw NV21 preview buffers are decoded, rotated, mirrored, greyed or scaled, overlaid with
 * configured OSD text, written to the image folder, recorded in the storage database and reported
 * to one registered listener. Single shots through savePhoto race a Timer against the picture
 * callback under timerLock, and whichever runs first clears the timer so the other backs out.
 * Legacy burst frames skip the overlay and are written raw by a thread pool. savePhotoBitmap and
 * saveYuvImage also queue Base64 copies that PictureUploadThread posts to a configured server.
 */
package com.mivibex.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_ImageSize;
import com.mivibex.adapter.BVCU_PUCFG_SnapshotParam;
import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUPath;
import com.mivibex.common.PhotoDataEntity;
import com.mivibex.common.Utils;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.entity.OsdDeviceStateListEnum;
import com.mivibex.entity.UploadPictureEntity;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.mcu.R;
import com.mivibex.pu.PUCore;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance serves every capture path: the listener, timer, burst counters and drawing scratch
 * fields belong to the instance, while threadCount is static and shared by all instances.
 */
public class MPUSaveJPG {

    private static final String TAG = "MPUSaveJPG";
    private final int amplifySize, amplifySize1, amplifySize2, amplifySize3;
    private Context context;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private String pathString;
    /**
     * Set by saveWaterMarkPhoto on the worker thread after a successful save and read right after
     * that call on the same thread, so parallel saves on the pool each get their own path. Readers
     * consult it only when the result is not negative, because a failed save leaves the value from
     * an earlier save on that thread.
     */
    private final ThreadLocal<String> lastSavedPath = new ThreadLocal<>();
    private Timer timer;
    private TimerOut timerOut;
    /**
     * Guards timer, timerOut and takePictureToken for the single-shot handoff between the picture
     * callback and TimerOut; a null timer means that capture is already settled, and both sides
     * return early when they see it.
     */
    private final Object timerLock = new Object();
    /**
     * Cleared at the start of savePhoto and set by the picture callback; TimerOut reports a
     * failure only while it is still false.
     */
    private boolean takePictureToken;
    private FileNameFormat fileNameFormat;
    private OnMPUSaveJPGFinish mpuSaveJPGFinish;

    private StorageFileDBTools dbTools;
    private MCUDBHelper helper;

    /**
     * Filled by uploadPictureToServer on the caller's thread and drained by PictureUploadThread on
     * its own thread, hence a concurrent queue.
     */
    private ConcurrentLinkedQueue<UploadPictureEntity> uploadPictureList = new ConcurrentLinkedQueue<>();
    private Gson gson = new Gson();

    /**
     * Synchronized on the instance because burst SaveThreads and watermark AsyncTasks can insert
     * at the same time; SaveThread's counter update takes the same monitor, so it waits while an
     * insert runs. Begin and end time are the same second-resolution string.
     */
    private synchronized void photoFileInfoSaveDataBase(String szFileName, String szBeginTime) {
        BVDB_StorageFileInfo storageFileInfo3 = new BVDB_StorageFileInfo();
        storageFileInfo3.szFileName = szFileName;
        storageFileInfo3.szBeginTime = szBeginTime;
        storageFileInfo3.szEndTime = szBeginTime;
        storageFileInfo3.szFilePath = MCUPath.MPU_PATH_IMAGE;
        storageFileInfo3.szPUNAME = mcu.getMcuShareDate().getDeviceName();
        storageFileInfo3.szPUID = mcu.getMcuShareDate().getDeviceID();

        // 取服务器的登陆用户名
        if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
            BVCU_ServerParam serverParam = mcu.getServerParam();
            if (serverParam != null)
                storageFileInfo3.szTriggerID = serverParam.szUserName;
        }

        storageFileInfo3.iFileType = 2;
        storageFileInfo3.iFileStatus = 0;
        storageFileInfo3.iRecordType = 1;

        // 默认值
        if (mpu.getMpuShareDate().isAutoPhotoSync()) {
            storageFileInfo3.iUpLoadStatus = 1;
        }

        if (mcu.getMcuShareDate().isFileEncryption()) {
            storageFileInfo3.iFileEncryption = 1;
        } else {
            storageFileInfo3.iFileEncryption = 0;
        }

        // gps信息
        if (mpu.isLocatedGPS()) {
            storageFileInfo3.Latitude = mpu.getGPSData().iLatitude;
            storageFileInfo3.Longitude = mpu.getGPSData().iLongitude;
        } else {
            storageFileInfo3.Latitude = 2000000000;
            storageFileInfo3.Longitude = 2000000000;
        }

        //添加工单文件
        WorkOrderManager.getInstance(context).checkAndAddWorkOrderFile(storageFileInfo3);

        // A new StorageFileDBTools is made and closed for each record, replacing the dbTools
        // field, and the media scan of the new file runs only after its row is inserted.
        dbTools = new StorageFileDBTools(helper);
        dbTools.insert(storageFileInfo3);
        dbTools.close();
        Utils.scanFolder(context, storageFileInfo3.szFilePath + "/"
                + storageFileInfo3.szFileName);
    }

    /**
     * onMPUSaveJPGFinish gets null when the picture arrives, when setup or takePicture fails and
     * when the timeout fires, so null alone does not tell these apart; a non-null path is sent
     * only after saveWaterMarkPhoto has written the file.
     */
    public interface OnMPUSaveJPGFinish {
        /**
         * \brief 抓拍完成
         */
        public void onMPUSaveJPGFinish(String szFileSavePath);

        /**
         * Called with a null path and (received, total) as burst progress, with (null, 0, 0) when
         * burst setup fails, with each written path or null plus the written count from
         * SaveThread, and with a path and (0, 0) after a Camera2 burst frame is saved.
         */
        public void onBurstShotResult(String path,int burstCount,int burstTotal);
    }

    /**
     * The given context's application must be an MCUApplication, since it is cast without a check
     * and any other type throws ClassCastException; the database helper and the file name
     * formatter are built on the application context rather than the one passed in.
     */
    public MPUSaveJPG(Context context) {
        this.context = context.getApplicationContext();

        amplifySize = 16000000;
        amplifySize1 = 36096000;
        amplifySize2 = 30720000;
        amplifySize3 = 44236800;
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        helper = new MCUDBHelper(this.context);
        fileNameFormat = new FileNameFormat(this.context);
    }

    /**
     * Returns null until createPictureUploadThread has run, and afterwards the most recently
     * created thread, which may already have ended.
     */
    public PictureUploadThread getUploadPictureThread() {
        return uploadPictureThread;
    }

    /**
     * Runs on the Timer's own thread under timerLock. If the picture callback has not yet set
     * takePictureToken, it reports null to the listener and clears the timer, so a picture that
     * arrives later is dropped by the callback's null-timer check.
     */
    private class TimerOut extends TimerTask {
        @Override
        public void run() {
            synchronized (timerLock) {
                if (timer == null) return;
                if (!takePictureToken) {
                    if (mpuSaveJPGFinish != null)
                        mpuSaveJPGFinish.onMPUSaveJPGFinish(null);
                    stopTimerOutTask();
                }
            }
        }
    }

    /**
     * Counts saves queued by waterMarkTask and not yet finished; it is changed under the class
     * lock and read without it through volatile. Neither burst path nor executeMyBitMapTask
     * touches it.
     */
    private static volatile int threadCount = 0;

    public int currentThreadCount() {
        return threadCount;
    }

    /**
     * Reads the device's configured limit on concurrent captures, falling back to 3 when the
     * feature is not set.
     */
    public int maxThreads() {
        final int DEFAULT_MAX_THREADS = 3;
        return DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_MAX_CONCURRENT_CAPTURES, DEFAULT_MAX_THREADS);
    }

    public void setOnMPUSaveJPGFinish(OnMPUSaveJPGFinish listener) {
        mpuSaveJPGFinish = listener;
    }

    private PictureUploadThread uploadPictureThread;
    private String PictureUploadUrl;

    /**
     * 获取拍照使用的尺寸
     */
    public Camera.Size getPictureSize(Camera camera) {
        if (camera == null) {
            return null;
        }
        Camera.Parameters parameters = camera.getParameters();
        return getSupportPhotoSize(parameters);
    }

    /**
     * Picks a picture size from the list the camera supports. A configured snapshot size
     * (iImageSizeIndex into iImageSizeAll, which must be in range) wins when both sides are
     * non-zero; otherwise a device default size is used if supported, and failing that the largest
     * size. An empty supported list makes the final get throw, which savePhoto and burstShotMode
     * catch.
     */
    private Camera.Size getSupportPhotoSize(Camera.Parameters parameters) {
        int index = 0;
        int iWidth = 0;
        int iHeight = 0;
        BVCU_PUCFG_SnapshotParam snapshotParam = mpu.getSnapshotParam();
        if (snapshotParam != null && snapshotParam.iImageSizeAll != null) {
            iWidth = snapshotParam.iImageSizeAll[snapshotParam.iImageSizeIndex].iWidth;
            iHeight = snapshotParam.iImageSizeAll[snapshotParam.iImageSizeIndex].iHeight;
        }

        // The list returned by the parameters is sorted in place, largest area first; both
        // selection branches below depend on this order.
        List<Camera.Size> picSize = parameters.getSupportedPictureSizes();
        // 按面积从大到小排序
        Collections.sort(picSize, new Comparator<Camera.Size>() {

            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                return o2.width * o2.height - o1.width * o1.height;
            }
        });
        Log.i(TAG, "Camera1 Support photo size=" + gson.toJson(picSize));

        if (iWidth != 0 && iHeight != 0) {
            //由服务器配置指定的尺寸
            for (int i = 0; i < picSize.size(); i++) {
                int w = picSize.get(i).width;
                int h = picSize.get(i).height;
                //支持该尺寸或找到更小的尺寸则直接返回。
                if ((w == iWidth && h == iHeight) || (w * h < iHeight * iWidth)) {
                    return picSize.get(i);
                }
            }
            //没有找到，返回最小的尺寸
            return picSize.get(picSize.size() - 1);
        } else {
            int widthDefault = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM1_DEFAULT_PHOTO_SIZE_W, 0);
            int hightDefault = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM1_DEFAULT_PHOTO_SIZE_H, 0);
            if (widthDefault != 0 && hightDefault != 0) {
                for (Camera.Size size : picSize) {
                    if (size.width == widthDefault && size.height == hightDefault) {
                        return size;
                    }
                }
            }
            // No device default, or it is not supported: the first entry, which after sorting is
            // the largest.
            return picSize.get(0);
        }
    }

    /**
     * 照相
     *
     */
    public boolean savePhoto(Camera camera, boolean needFlash) {
        // Starts one JPEG shot on a legacy camera. A null camera returns false with no listener
        // call and no timer; a setParameters failure reports null and returns false, also without
        // arming the timer, since that return happens before the second try and its finally.
        if (camera == null) {
            return false;
        }

        try {
            // Reset before the capture so the TimerOut armed below judges this shot, not an
            // earlier one.
            takePictureToken = false;
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.set("jpeg-quality", 100);
            // cap-mode is written only when the device already reports the key, and normal
            // replaces the continuousshot value that burstShotMode sets.
            if (parameters.get("cap-mode") != null)
                parameters.set("cap-mode", "normal");

            //如果需要闪光灯，打开闪光灯
            if (needFlash) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            }
            // With this device feature the MCU camera parameter size is used as is, without
            // checking it against the supported list; otherwise getSupportPhotoSize picks a
            // supported one.
            if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM1_PHOTO_USE_MCU_PARAM_SIZE, false)) {
                parameters.setPictureSize(mcu.getCameraParam().width,
                        mcu.getCameraParam().height);
            } else {
                Camera.Size size = getSupportPhotoSize(parameters);
                Log.i(TAG, "set Image size=" + size.width + "*" + size.height);
                parameters.setPictureSize(size.width, size.height);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "savaPhoto setParameters exception!!!");
            if (mpuSaveJPGFinish != null)
                mpuSaveJPGFinish.onMPUSaveJPGFinish(null);
            return false;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // Runs under timerLock so it cannot interleave with TimerOut: a null timer
                    // means the timeout already reported failure or the timer is not armed yet,
                    // and the picture is discarded.
                    synchronized (timerLock) {
                        if (timer == null) {
                            return;
                        }
                        // The shot is marked taken and the timer cancelled before the save is
                        // queued; waterMarkTask only starts an AsyncTask, so the lock is not held
                        // during the slow save.
                        takePictureToken = true;

                        if (mpuSaveJPGFinish != null)
                            mpuSaveJPGFinish.onMPUSaveJPGFinish(null);
                        stopTimerOutTask();
                        waterMarkTask(data);
                    }
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, "MPUSavaJPG takePicture exception!!!");
            if (mpuSaveJPGFinish != null)
                mpuSaveJPGFinish.onMPUSaveJPGFinish(null);
            e.printStackTrace();
            return false;
        } finally {
            // Arms the timeout (device value, default 2000 ms) after takePicture returns or
            // throws; on the exception path TimerOut later finds takePictureToken false and
            // reports null again.
            int delay = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM1_PHOTO_TIME_OUT, 2000);
            synchronized (timerLock) {
                timer = new Timer();
                timerOut = new TimerOut();
                timer.schedule(timerOut, delay);
            }
        }
    }

    /**
     * Callers hold timerLock. Both the Timer and its task are cancelled and nulled, and the null
     * timer is the signal later checked by TimerOut and the picture callback.
     */
    private void stopTimerOutTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerOut != null) {
            timerOut.cancel();
            timerOut = null;
        }
    }

    /**
     * Camera2 single shot: the size comes from the snapshot configuration, left at -1 by -1 when
     * it has no size list, and is handed with a callback to Camera2Proxy. snapshotParam itself
     * must not be null here. No timeout is armed and true is returned whatever the proxy does;
     * each delivered frame reports null and then goes to waterMarkTask.
     */
    public boolean savePhotoCamera2(){
        int iWidth = -1;
        int iHeight = -1;
        BVCU_PUCFG_SnapshotParam snapshotParam = mpu.getSnapshotParam();
        if (snapshotParam.iImageSizeAll != null) {
            iWidth = snapshotParam.iImageSizeAll[snapshotParam.iImageSizeIndex].iWidth;
            iHeight = snapshotParam.iImageSizeAll[snapshotParam.iImageSizeIndex].iHeight;
        }
        Log.i(TAG,"savePhotoCamera2 width = "+iWidth +", height = "+iHeight);
        Camera2Proxy.getInstance().setTakePictureParam(iWidth, iHeight, new Camera2Proxy.TakePictureCallBack() {
            @Override
            public void complete(final byte[] data) {
                if (mpuSaveJPGFinish != null)
                    mpuSaveJPGFinish.onMPUSaveJPGFinish(null);
                waterMarkTask(data);
            }
        });
        return true;
    }

    //内外烤字配置
    private void waterMarkTask(final byte[] data) {
        synchronized (MPUSaveJPG.class) {
            threadCount++;
        }
        new AsyncTask<byte[], Void, Integer>() {
            private String savedPath;

            @Override
            protected Integer doInBackground(byte[]... params) {
                // publishProgress makes onProgressUpdate show the capture toast on the UI thread
                // before the slow save starts.
                publishProgress();
                int res = saveWaterMarkPhoto(params[0],false);
                // Read on the same pool thread that saveWaterMarkPhoto just ran on, which is what
                // makes the ThreadLocal hold this task's path.
                savedPath = res < 0 ? null : lastSavedPath.get();
                synchronized (MPUSaveJPG.class) {
                    threadCount--;
                }
                return res;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                ToastUtils.showToast(context, context.getString(R.string.TakePictrue));
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result < 0) return;
                // The whole image folder is scanned only when the last outstanding counted save
                // finishes; each file was also scanned on its own during its save.
                if (threadCount <= 0) {
                    Utils.scanFolder(context, MCUPath.MPU_PATH_IMAGE);
                }
                // Event 3210 and the listener both get the path only when a listener is set and
                // the save produced a path.
                if (mpuSaveJPGFinish != null && savedPath != null) {
                    EventBusCustom.post(3210,savedPath);
                    mpuSaveJPGFinish.onMPUSaveJPGFinish(savedPath);
                }
            }
        }.executeOnExecutor(savePhotoExecutorService,data);
    }

    /**
     * Fixed at three threads. It is a field initializer placed after waterMarkTask, but all field
     * initializers run during construction, before any method can use it.
     */
    private ExecutorService savePhotoExecutorService = Executors.newFixedThreadPool(3);

    /**
     * Camera2 burst of burstCount frames. The proxy calls complete once per frame; each call
     * counts it, reports (null, n, burstCount) progress, then saves the frame with overlays.
     * snapshotParam must not be null, and the size falls back to -1 by -1 when it has no size
     * list.
     */
    public boolean saveBurstPhotoCamera2(final int burstCount){
        int iWidth = -1;
        int iHeight = -1;
        BVCU_PUCFG_SnapshotParam snapshotParam = mpu.getSnapshotParam();
        if (snapshotParam.iImageSizeAll != null) {
            iWidth = snapshotParam.iImageSizeAll[snapshotParam.iImageSizeIndex].iWidth;
            iHeight = snapshotParam.iImageSizeAll[snapshotParam.iImageSizeIndex].iHeight;
        }
        burstTakePictureCount = 0;
        Camera2Proxy.getInstance().setTakePictureParamBurst(burstCount, iWidth, iHeight, new Camera2Proxy.TakePictureCallBack() {
            @Override
            public void complete(final byte[] data) {
                burstTakePictureCount++;
                if (mpuSaveJPGFinish != null)
                    mpuSaveJPGFinish.onBurstShotResult(null,burstTakePictureCount,burstCount);
                waterMarkTaskForContinousPhoto(data);
            }
        });
        return true;
    }

    private int burstTakePictureCount = 0;

    /**
     * Uses AsyncTask.execute, the serial executor, so burst frames are stamped and written one at
     * a time in arrival order; threadCount is not touched.
     */
    private void waterMarkTaskForContinousPhoto(final byte[] data) {
        new AsyncTask<byte[], Void, Integer>() {
            private String savedPath;

            @Override
            protected Integer doInBackground(byte[]... params) {
                publishProgress();
                int res = saveWaterMarkPhoto(params[0],false);
                savedPath = res < 0 ? null : lastSavedPath.get();
                return res;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                ToastUtils.showToast(context, context.getString(R.string.TakePictrue));
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result < 0) return;
                // Scans the folder after every frame and reports the path with (0, 0) counts,
                // which keeps it apart from the progress calls that carry non-zero counts.
                Utils.scanFolder(context, MCUPath.MPU_PATH_IMAGE);
                if (mpuSaveJPGFinish != null && savedPath != null) {
                    mpuSaveJPGFinish.onBurstShotResult(savedPath, 0, 0);
                }
            }
        }.execute(data);
    }

    /**
     * For raw NV21 preview frames: the listener gets null at once, then saveMyBitmap converts and
     * stamps the frame on the serial AsyncTask executor.
     */
    public void executeMyBitMapTask(final byte[] data) {
        if (mpuSaveJPGFinish != null)
            mpuSaveJPGFinish.onMPUSaveJPGFinish(null);
        new AsyncTask<byte[], Void, Integer>() {
            private String savedPath;

            @Override
            protected Integer doInBackground(byte[]... params) {
                publishProgress();
                int res = saveMyBitmap(params[0]);
                savedPath = res < 0 ? null : lastSavedPath.get();
                return res;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                ToastUtils.showToast(context, context.getString(R.string.TakePictrue));
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result < 0) return;
                Utils.scanFolder(context, MCUPath.MPU_PATH_IMAGE);
                if (mpuSaveJPGFinish != null) {
                    mpuSaveJPGFinish.onMPUSaveJPGFinish(savedPath);
                }
                // Posted even when no listener is set, unlike the listener call above.
                EventBusCustom.post(3210,savedPath);
            }
        }.execute(data);
    }

    /**
     * Converts an NV21 preview frame to JPEG and stamps it through saveWaterMarkPhoto with the
     * preview flag, so no rotation or mirroring is applied. The path built here is only logged;
     * the stored file is named by fileNameFormat inside saveWaterMarkPhoto. Any exception returns
     * -1.
     */
    private int saveMyBitmap(byte[] data) {
        String path = MCUPath.MPU_PATH_IMAGE;
        if (path != null) {
            try {
                CameraParam cameraParam = mcu.getCameraParam();
                path = MCUPath.MPU_PATH_IMAGE + "/PU_" + mcu.getMcuShareDate().getDeviceID()
                        + "_00_" + BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss") + ".jpg";

                BVLog.Info(BVLog.MessageType.ACTION, "Snapshot", path);

                Log.i(TAG, "------->>照片名" + path);
                int width;
                int height;
                // Camera indexes 2 and 3 always use the preview size; other cameras use the record
                // size while recording or pre-recording, and the preview size otherwise.
                if (mcu.getCameraIndex() == 3
                        || mcu.getCameraIndex() == 2)
                {
                    width = cameraParam.width;
                    height = cameraParam.height;
                } else {
                    if (!mpu.getMpuShareDate().isRecord()
                            && (!mpu.getMpuShareDate().isPreRecord())) {
                        width = cameraParam.width;
                        height = cameraParam.height;
                    } else {
                        // A zero record size is filled in from the preview size on the shared
                        // CameraParam, so the change stays for later callers.
                        if (cameraParam.recordWidth == 0 || cameraParam.recordHeight == 0) {
                            cameraParam.recordWidth = cameraParam.width;
                            cameraParam.recordHeight = cameraParam.height;
                        }
                        width = cameraParam.recordWidth;
                        height = cameraParam.recordHeight;
                    }
                }
                // The swap pairs with YuvImage taking (height, width) below, so the two reverse
                // each other. Example: 1280x720 with no rotation needed swaps to width 720, height
                // 1280, and YuvImage gets width 1280, height 720; when rotation is needed the
                // image is built 720 wide and 1280 high.
                if(!Utils.needRotateWidthAndHeight(mcu)){
                    int tmp = width;
                    width = height;
                    height = tmp;
                }

                YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21,
                        height, width, null);
                ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
                // Quality 100 is used for this intermediate JPEG; the stored file's quality is set
                // later from the snapshot configuration.
                yuvImage.compressToJpeg(new Rect(0, 0, height, width), 100, outputSteam);
                return saveWaterMarkPhoto(outputSteam.toByteArray(),true);
            } catch (Exception e) {
                BVLog.Info(BVLog.MessageType.ACTION, "SnapCapture Exception", path);
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 连拍模式
     */
    private int count = 0;
    /**
     * Burst state, reset by each burstShotMode call: count is frames received, savePhotoCount
     * frames finished writing, last the previous frame's time in ms, sampleNameCount the suffix
     * within one second, MAX the expected frame count.
     */
    private int savePhotoCount = 0;
    private long last = 0;
    private int sampleNameCount = 0;
    private int MAX = 5;

    /**
     * Legacy-camera burst. If setParameters fails, (null, 0, 0) is reported but takePicture is
     * still attempted with whatever parameters the camera holds. burst-num and cap-mode are driver
     * parameter strings written as-is.
     */
    public boolean burstShotMode(final Camera camera) {
        if (camera == null)
            return false;

        try {
            count = 0;
            last = 0;
            sampleNameCount = 0;
            savePhotoCount = 0;
            MAX = mpu.getMpuShareDate().getBurstNum();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.set("jpeg-quality", 100);
            parameters.set("burst-num", MAX);
            parameters.set("cap-mode", "continuousshot");
            Log.d(TAG, "max " + MAX);

            Camera.Size size = getSupportPhotoSize(parameters);
            Log.i(TAG, "set Image size=" + size.width + "*" + size.height);
            parameters.setPictureSize(size.width, size.height);

            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            if(null != mpuSaveJPGFinish)
                mpuSaveJPGFinish.onBurstShotResult(null, 0, 0);
        }

        try {
            camera.takePicture(new Camera.ShutterCallback() {

                @Override
                public void onShutter() {
                    // onShutter raises the photo action event and shows a toast naming MAX.
                    EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.START_PHOTO, mcu.getCameraIndex());
                    ToastUtils.showToast(context, "连拍完成("+String.valueOf(MAX)+")");
                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    long currentTime = System.currentTimeMillis();
                    String time = BVTimeUtils.getFormatTime(currentTime,
                            "yyyyMMdd_HHmmss");
                    String devStr = mcu.getMcuShareDate().getDeviceID();
                    String photoNamePre = WorkOrderManager.getInstance(mcu).getWorkOrderPrefix(time);
                    String photoName;
                    // 样本
                    if (currentTime / 1000 - last / 1000 == 0) {
                        sampleNameCount++;
                        photoName = photoNamePre+"PU_" + devStr + "_00_" + time
                                + sampleNameCount + ".jpg";
                    } else {
                        sampleNameCount =0;
                        photoName = photoNamePre + "PU_" + devStr + "_00_" + time
                                + "_" + sampleNameCount + ".jpg";
                    }
                    last = currentTime;

                    count++;
                    // Once the expected number of frames has arrived, progress is reported with
                    // the received count; the writes may still be running.
                    if (count >= MAX && mpuSaveJPGFinish != null) {
                        mpuSaveJPGFinish.onBurstShotResult(null, count, MAX);
                    }

                    // Writing runs on fixedThreadPool so the camera callback returns at once; with
                    // three threads, files may finish out of capture order.
                    SaveThread saveThread = new SaveThread(data, photoName,
                            time);
                    fixedThreadPool.execute(saveThread);
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, "set burst-shot mode failed!");
            if(null != mpuSaveJPGFinish)
                mpuSaveJPGFinish.onBurstShotResult(null, 0, 0);
            return false;
        }
    }

    // 开启多线程保存
    private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

    private int serialNumber = 0;

    /**
     * Writes one burst frame's raw JPEG bytes unchanged, with no overlay, rotation or encryption.
     */
    private class SaveThread implements Runnable {
        private byte[] data;

        private String name;
        private String time;

        public SaveThread(byte[] data, String name, String time) {
            this.data = data;
            this.name = name;
            this.time = time;
        }

        @Override
        public void run() {
            String path = MCUPath.MPU_PATH_IMAGE + "/" + name;
            // 保存失败时回调空路径
            String resultPath = path;
            try {
                Log.i(TAG, "------->>照片名" + path);

                BVLog.Info(BVLog.MessageType.ACTION, "Capture", path);

                File f = new File(path);
                // An existing file of the same name is opened for writing and overwritten.
                if (!f.exists()) {
                    f.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(data);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // The database row is added only after the bytes are written; a failure in either
                // step lands in the catch and reports null.
                photoFileInfoSaveDataBase(name, time);
            } catch (Exception e) {
                Log.i(TAG, e.toString());
                resultPath = null;
            } finally {
                // Runs after success or failure, so every frame adds one to savePhotoCount and,
                // when a listener is set, sends exactly one report; the counter uses the instance
                // monitor because up to three threads finish concurrently.
                int savedCount;
                synchronized (MPUSaveJPG.this) {
                    savedCount = ++savePhotoCount;
                }

                if (mpuSaveJPGFinish != null)
                    mpuSaveJPGFinish.onBurstShotResult(resultPath, savedCount,
                            MAX);
            }
        }
    }

    /**
     * Built with the Looper of the thread that constructs the instance, so construction must
     * happen on a thread that has one, such as the main thread. Message 0 clears serialNumber;
     * returning false lets Handler.handleMessage run too.
     */
    private final Handler resetHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                serialNumber = 0;
            }
            return false;
        }
    });

    /**
     * Debounces: each call removes a pending reset and posts a new one, so serialNumber is cleared
     * one second after the last call.
     */
    private void resetSerialNumber() {
        resetHandler.removeMessages(0);
        resetHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 百分比
     */
	public void drawTextWithPaint(Canvas canvas, Paint recordPaint, float fSize,
			int iWidth, int iHeight, PhotoDataEntity photoDataEntity) {
		// Draws each enabled OSD item at a position given as a percentage of the image: x =
		// iScaleX * width / 100 and baseline y = iScaleY * height / 100 plus textHeight, so a 0
		// percent item sits inside the top edge. Items that would pass the right or bottom edge
		// are pulled back in. textHeight is -ascent - descent, the glyph height above the
		// baseline. widthX and heightY are fields reused as scratch by every item.
		int textHeight = (int) (-recordPaint.ascent() - recordPaint.descent());
		if (mpu.getPhotoOSDConfig().stItem[0].iEnable == 1) {
			widthX = (mpu.getPhotoOSDConfig().stItem[0].iScaleX * iWidth / 100);
			heightY = (mpu.getPhotoOSDConfig().stItem[0].iScaleY * iHeight / 100)
					+ textHeight;
			String dateStr = BVTimeUtils.changeFormat(
					String.valueOf(photoDataEntity.getLongTime()),
					"yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
			int strWidth = (int) recordPaint.measureText(dateStr);
			// Example: width 1920 and iScaleX 90 give x 1728; a 400 px string reaches 2128, which
			// is at least 1920, so x becomes 1920 - 400 - 5 = 1515.
			if ((widthX + strWidth) >= iWidth) {
				widthX = iWidth - strWidth - 5;
			}
			if ((heightY + textHeight) >= iHeight) {
				heightY = iHeight - textHeight;
			}
			canvas.drawText(dateStr, widthX, heightY, recordPaint);
		}

		if (mpu.getPhotoOSDConfig().stItem[1].iEnable == 1) {
			widthX = (mpu.getPhotoOSDConfig().stItem[1].iScaleX * iWidth / 100);
			heightY = (mpu.getPhotoOSDConfig().stItem[1].iScaleY * iHeight / 100)
					+ textHeight;
			// Custom text may hold several lines; the block height (lines times font spacing)
			// drives the bottom clamp and the widest line drives the right clamp.
			String[] customStringArr = photoDataEntity.getText().split("\n");
			int strHeight = (int) (customStringArr.length * recordPaint
					.getFontSpacing());
			if ((heightY + strHeight) >= iHeight) {
				heightY = iHeight - strHeight;
			}
			int strWidth = 0;
			for (String tmpStr : customStringArr) {
				int w = (int) recordPaint.measureText(tmpStr);
				if (w > strWidth)
					strWidth = w;
			}
			if ((widthX + strWidth) >= iWidth) {
				widthX = iWidth - strWidth - 5;
			}
			int s = 0;
			int e = 0;
			// drawText with start and end draws a slice of the full text; s and e track each
			// line's offsets and +1 skips the newline. Example: for AB, a newline, then CDE, the
			// slices are 0 to 2 and 3 to 6.
			for (String tmpStr : customStringArr) {
				e = s + tmpStr.length();
				canvas.drawText(photoDataEntity.getText(), s, e, widthX,
						heightY, recordPaint);
				s = e + 1;
				heightY += recordPaint.getFontSpacing();
			}
		}
		if (mpu.getPhotoOSDConfig().stItem[2].iEnable == 1) {
			widthX = (mpu.getPhotoOSDConfig().stItem[2].iScaleX * iWidth / 100);
			heightY = (mpu.getPhotoOSDConfig().stItem[2].iScaleY * iHeight / 100)
					+ textHeight;
			int latitude = photoDataEntity.getGpsData().iLatitude;
			int longtude = photoDataEntity.getGpsData().iLongitude;
			// GPS integers are divided by 1e7: the sign picks E/W or N/S and the absolute value is
			// printed with six decimals, so longitude 1234567890 gives E:123.456789. w holds
			// longitude and j latitude; the default locale decides the decimal separator.
			String w = String.format(Locale.getDefault(),
					(longtude < 0 ? "W:" : "E:") + "%.6f",
					Math.abs((double) longtude / 1e7));
			String j = String.format(Locale.getDefault(),
					(latitude < 0 ? "S:" : "N:") + "%.6f",
					Math.abs((double) latitude / 1e7));
			// Only the longitude line is measured for the right clamp, and two lines of space are
			// kept at the bottom because latitude is drawn below it.
			int strWidth = (int) recordPaint.measureText(w);
			if ((widthX + strWidth) > iWidth) {
				widthX = iWidth - strWidth - 5;
			}
			if ((int) (heightY + 2 * recordPaint.getFontSpacing()) >= iHeight) {
				heightY = (int) (iHeight - 2 * recordPaint.getFontSpacing());
			}
			w += "\n" + j;
			String[] customStringArr = w.split("\n");
			int s = 0;
			int e = 0;
			for (String tmpStr : customStringArr) {
				e = s + tmpStr.length();
				canvas.drawText(w, s, e, widthX, heightY, recordPaint);
				s = e + 1;
				heightY += recordPaint.getFontSpacing();
			}
		}
		if (mpu.getPhotoOSDConfig().stItem[4].iEnable == 1) {
			widthX = (mpu.getPhotoOSDConfig().stItem[4].iScaleX * iWidth / 100);
			heightY = (mpu.getPhotoOSDConfig().stItem[4].iScaleY * iHeight / 100)
					+ textHeight;
			// The label is followed by the channel name from getPhotoDataEntity, which always sets
			// video.
			String channel = context
					.getString(R.string.WaterMarkChannelName)
					+ photoDataEntity.getChannelName();
			int strWidth = (int) recordPaint.measureText(channel);
			if ((widthX + strWidth) > iWidth) {
				widthX = iWidth - strWidth - 5;
			}
			if ((heightY + textHeight) >= iHeight) {
				heightY = iHeight - textHeight;
			}
			canvas.drawText(channel, widthX, heightY, recordPaint);
		}
		if (mpu.getPhotoOSDConfig().stItem[5].iEnable == 1) {
			widthX = (mpu.getPhotoOSDConfig().stItem[5].iScaleX * iWidth / 100);
			heightY = (mpu.getPhotoOSDConfig().stItem[5].iScaleY * iHeight / 100)
					+ textHeight;
			// Shows the label plus item 5's own szRenderText, not the device ID from the share
			// data.
			String deviceName = context.getString(R.string.WaterMarkID)
					+ mpu.getPhotoOSDConfig().stItem[5].szRenderText;
			int strWidth = (int) recordPaint.measureText(deviceName);
			if ((widthX + strWidth) > iWidth) {
				widthX = iWidth - strWidth - 5;
			}
			if ((heightY + textHeight) >= iHeight) {
				heightY = iHeight - textHeight;
			}
			canvas.drawText(deviceName, widthX, heightY, recordPaint);
		}
		if (mpu.getPhotoOSDConfig().stItem[6].iEnable == 1) {

		}

		if (mpu.getPhotoOSDConfig().stItem[7].iEnable == 1) {

			widthX = (mpu.getPhotoOSDConfig().stItem[7].iScaleX * iWidth / 100);
			heightY = (mpu.getPhotoOSDConfig().stItem[7].iScaleY * iHeight / 100)
					+ textHeight;
			// The custom typeface is set for the glyph in the battery text and is not reset here,
			// so item 9 is also drawn with it unless item 8 runs and restores the default.
			recordPaint.setTypeface(mcu.getCustomTypeFace());
			String batteryValue = "\uE145 "
					+ BVCommonUtils.getCurrentBatteryValue(context) + "%";
			int strWidth = (int) recordPaint.measureText(batteryValue);
			if ((widthX + strWidth) > iWidth) {
				widthX = iWidth - strWidth - 5;
			}
			if ((heightY + textHeight) >= iHeight) {
				heightY = iHeight - textHeight;
			}
			canvas.drawText(batteryValue, widthX, heightY, recordPaint);
		}
		if (mpu.getPhotoOSDConfig().stItem[8].iEnable == 1) {

			widthX = (mpu.getPhotoOSDConfig().stItem[8].iScaleX * iWidth / 100);
			// This line sits 5 px lower than the other items. It joins the location, image size,
			// login, Wi-Fi, mobile and airplane glyphs and the battery value; getCustomText
			// returns an empty string for any state missing from the map, so absent states simply
			// drop out.
			heightY = (mpu.getPhotoOSDConfig().stItem[8].iScaleY * iHeight / 100)
					+ textHeight + 5;
			recordPaint.setTypeface(mcu.getCustomTypeFace());
			String deviceState = getCustomText(OsdDeviceStateListEnum.LOCATION
					.getValue());
			deviceState += "\uE114 " + iWidth + "x" + iHeight + "  "
					+ getCustomText(OsdDeviceStateListEnum.SERVER_LOGIN.getValue())
					+ getCustomText(OsdDeviceStateListEnum.NET_WIFI.getValue())
					+ getCustomText(OsdDeviceStateListEnum.NET_MOBILE.getValue())
					+ getCustomText(OsdDeviceStateListEnum.NET_AIRPLANE_MODE.getValue())
					+ " \uE145 "
					+ BVCommonUtils.getCurrentBatteryValue(context)
					+ "%";
			int strWidth = (int) recordPaint.measureText(deviceState);
			if ((widthX + strWidth) > iWidth) {
				widthX = iWidth - strWidth - 5;
			}
			if ((heightY + textHeight) >= iHeight) {
				heightY = iHeight - textHeight;
			}
			canvas.drawText(deviceState, widthX, heightY, recordPaint);
			recordPaint.setTypeface(Typeface.DEFAULT);
		}

		if (mpu.getPhotoOSDConfig().stItem[9].iEnable == 1) {
			widthX = (mpu.getPhotoOSDConfig().stItem[9].iScaleX * iWidth / 100);
			heightY = (mpu.getPhotoOSDConfig().stItem[9].iScaleY * iHeight / 100)
					+ textHeight;
			// A null GPS address leaves just the label.
			String address = context.getString(R.string.WaterMarkAddress)
					+ (photoDataEntity.getAddrFromGps() == null ? "" : photoDataEntity.getAddrFromGps());
			int strWidth = (int) recordPaint.measureText(address);
			if ((widthX + strWidth) > iWidth) {
				widthX = iWidth - strWidth - 5;
			}
			if ((heightY + textHeight) >= iHeight) {
				heightY = iHeight - textHeight;
			}
			canvas.drawText(address, widthX, heightY, recordPaint);
		}
	}

    private int heightY = 0;
    private int widthX = 0;

    /**
     * Linear scale factor between two areas, the square root of their ratio. Example: supportSize
     * 16,000,000 and compareSize 36,000,000 give sqrt(2.25) = 1.5.
     */
    public static double getAmplifyScale(double supportSize, double compareSize) {
        return Math.sqrt(compareSize / supportSize);
    }

    /**
     * 获取照片水印结构体
     */
    private PhotoDataEntity getPhotoDataEntity(long dateStr, byte[] data) {
        PhotoDataEntity entity = new PhotoDataEntity();
        entity.setData(data);
        entity.setSystemTime(dateStr);
        entity.setLongTime(Long.parseLong(BVTimeUtils.getFormatTime(Long.valueOf(dateStr),"yyyyMMddHHmmss")));
        entity.setGpsData(mpu.getGPSData());
        entity.setAddrFromGps(mpu.getAddrStrFromGPS());
        entity.setChannelName("video");
        entity.setText(mpu.getPhotoOSDConfig().szCustomText);
        return entity;
    }

    /**
     * Decodes a JPEG, transforms it, stamps the OSD items, writes it under MCUPath.MPU_PATH_IMAGE
     * at the snapshot quality, records it in the database and stores the path in lastSavedPath.
     * Returns 0 on success and -1 on any exception, including bytes that do not decode (a null
     * bitmap fails in dealBitmap). isPreviewCaptjre true disables rotation and mirroring.
     */
    private int saveWaterMarkPhoto(byte[] data,boolean isPreviewCaptjre) {
        FileOutputStream fileOutputSteam = null;
        Bitmap bitmap = null;
        String savedPath = null;
        try {
            // 时间
            long timeMillis = System.currentTimeMillis();
            String recorodTime = BVTimeUtils.getFormatTime(timeMillis, "yyyyMMdd_HHmmss");
            // The name comes from a second-resolution time, so two saves within one second pass
            // fileNameFormat the same input.
            String fileName = fileNameFormat.getPhotoName(recorodTime);

            Log.d(TAG, "saveWaterMarkPhoto path:"
					+ fileName);
            // The shared photo path is set before the bitmap is decoded, so it holds this name
            // even if the save later fails.
            mpu.getMpuShareDate().getAllRecordFileSavePath().szPhotoPath = MCUPath.MPU_PATH_IMAGE + "/" + fileName;
            DeviceManager.interceptCameraAction(ICameraFeature.Action.CUSTOM_SEND_BROADCAST, fileName, 0);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // Mutable because dealBitmap returns the decoded bitmap itself when nothing changes,
            // and the Canvas below draws straight onto it.
            options.inMutable = true;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                    options);

            DealBitmapOptions dealBitmapOptions = new DealBitmapOptions();

            dealBitmapOptions.rotateAngle = getRotateAngle(isPreviewCaptjre);
            dealBitmapOptions.toGrey = needToGrayImage();
            dealBitmapOptions.mirror = needMirror(isPreviewCaptjre);

            Log.i(TAG, "mpu.getSnapshotParam()=" + gson.toJson(mpu.getSnapshotParam()));

            // Enhancement scales to the configured snapshot size only when not recording.
            // dealBitmap scales before rotating, so for 90 or 270 degrees the target is given
            // pre-rotation: configured 1920x1080 becomes 1080x1920, which the rotation turns back
            // to 1920x1080. An out-of-range index skips scaling.
            if (mpu.getMpuShareDate().isbEnhancePhoto()
                    && !mpu.getMpuShareDate().isRecord()) {
                BVCU_PUCFG_SnapshotParam snapshotParam = mpu.getSnapshotParam();
                if (snapshotParam.iImageSizeAll != null && snapshotParam.iImageSizeAll.length > snapshotParam.iImageSizeIndex) {
                    BVCU_ImageSize imageSize = snapshotParam.iImageSizeAll[snapshotParam.iImageSizeIndex];
                    if (dealBitmapOptions.rotateAngle % 180 == 90) {
                        dealBitmapOptions.scaleWidth = imageSize.iHeight;
                        dealBitmapOptions.scaleHeight = imageSize.iWidth;
                    } else {
                        dealBitmapOptions.scaleWidth = imageSize.iWidth;
                        dealBitmapOptions.scaleHeight = imageSize.iHeight;
                    }
                }

            }
            bitmap = dealBitmap(bitmap, dealBitmapOptions);

            int bitMapWidth = bitmap.getWidth();
            int bitMapHeight = bitmap.getHeight();
            Log.i(TAG, "width=" + bitMapWidth);
            Log.i(TAG, "height=" + bitMapHeight);
            // Font size grows with the longer side: size is that side over 960, and fSize = (size
            // * 15 + 2.5) * iFontSize / 25. Example: 1920x1080 gives size 2.0 and, at iFontSize
            // 25, 32.5 px.
            float size = (float) Math.max(bitMapHeight, bitMapWidth) / 960;
            Canvas can = new Canvas(bitmap);
            Paint recordPaint = new Paint();
            recordPaint.setDither(true);
            //paint
            recordPaint = new Paint(
                    Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG
                            | Paint.ANTI_ALIAS_FLAG);
            recordPaint.setDither(true);
            recordPaint.setTypeface(Typeface.DEFAULT);
            recordPaint.setColor(Color.WHITE);
            recordPaint.setAlpha(255);
            recordPaint.setTextAlign(Paint.Align.LEFT);
            recordPaint.setShadowLayer(3.0F, 1.0F, 1.0F, this.context
                    .getResources().getColor(R.color.bw_black));
            float fSize = (size * 15 + 2.5f)
                    * (mpu.getPhotoOSDConfig().iFontSize / 25.0f);
            recordPaint.setTextSize(fSize);
            drawTextWithPaint(can, recordPaint, size, bitmap.getWidth(),
                    bitmap.getHeight(), getPhotoDataEntity(
                            timeMillis, null));

            // savedPath is set before writing so the finally block can encrypt the file; the catch
            // nulls it so a failed save is not encrypted.
            savedPath = MCUPath.MPU_PATH_IMAGE + "/" + fileName;
            pathString = savedPath;
            BVLog.Info(BVLog.MessageType.ACTION, "Capture", savedPath);
            Log.d(TAG, "pathString : " + savedPath);
            File f = new File(savedPath);
            if (!f.exists()) {
                boolean bCreateSuccess = f.createNewFile();
                Log.i(TAG, "bCreateSuccess:" + bCreateSuccess);
            }

            Log.i(TAG, "file " + f);
            fileOutputSteam = new FileOutputStream(f);
            int quality = mpu.getSnapshotParam().iQuality;
            Log.d(TAG, "quality " + quality);
            // Compressed at the snapshot iQuality, unlike the 100 used for intermediate JPEGs.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
                    fileOutputSteam);
            fileOutputSteam.flush();
            // The row, the 2201 event and the media scan all follow the flush but come before the
            // stream is closed in finally.
            photoFileInfoSaveDataBase(fileName, recorodTime);

            EventBus.getDefault().post(new EventBusMessage(2201));
            Utils.scanFolder(context, f.getAbsolutePath());
            lastSavedPath.set(savedPath);
            return 0;
        } catch (Exception e) {
            BVLog.Info(BVLog.MessageType.ACTION, "Capture Exception",pathString);
            Log.w(TAG, "something wrong!!! : ", e);
            pathString = null;
            savedPath = null;
            e.printStackTrace();
        } finally {
            // Encryption runs only after close, so it reads the fully written file; it happens
            // after the database row and media scan, so those see the file before it is rewritten.
            if (fileOutputSteam != null) {
                try {
                    fileOutputSteam.close();
                    if (mcu.getMcuShareDate().isFileEncryption() && savedPath != null)
                        encodeImage(savedPath);
                    Log.d(TAG, "photo close");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Success and failure both recycle the final bitmap here; dealBitmap already recycled
            // any bitmap it replaced.
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
        return -1;
    }


    /**
     * 存储图片
     *
     */
    public void savePhotoBitmap(byte[] data, String dir) {
        // Writes JPEG bytes unchanged to dir plus a generated name, so dir must end with a
        // separator. The file is written only if that name does not exist yet, so a second call in
        // the same second leaves the first file. The upload entry is queued from the in-memory
        // bytes whether or not the write worked.
        String photoName = null;
        File input = null;
        String time = BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss");
        String devStr = mcu.getMcuShareDate().getDeviceID();
        photoName = dir + "PU_" + devStr
                + "_00_" + time + ".jpg";
        pathString = photoName;
        File f = new File(photoName);
        if (!f.exists()) {
            try {
                f.createNewFile();
                input = f;
                FileOutputStream fos = new FileOutputStream(input);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String location = mpu.getAddrStrFromGPS();
        // Raw GPS integers are sent as strings, with no scaling.
        String iLatitude = String.valueOf(mpu.getGPSData().iLatitude);
        String iLongitude = String.valueOf(mpu.getGPSData().iLongitude);
        uploadPictureToServer(data, location, iLatitude, iLongitude, devStr, mcu);
    }

	/**
	 * scaleWidth and scaleHeight of 0 mean keep the size; rotateAngle is in degrees.
	 */
	private static class DealBitmapOptions {
		public int rotateAngle = 0;
		public int scaleWidth = 0;
		public int scaleHeight = 0;
		public boolean mirror = false;
		public boolean toGrey = false;

		@Override
		public String toString() {
			return "{rotateAngle:" + rotateAngle + ",scaleWidth:" + scaleWidth
					+ ",scaleHeight:" + scaleHeight + ",mirror:" + mirror
					+ ",toGrey:" + toGrey + "}";
		}
	}

	/**
	 * Returns the same bitmap when nothing changes. Otherwise greying comes first, then one matrix
	 * holding scale and mirror followed by rotation is applied in a single createBitmap. Each
	 * bitmap replaced is recycled, so callers must use only the returned one; options.rotateAngle
	 * may be rewritten.
	 */
	private static Bitmap dealBitmap(Bitmap bitmap, DealBitmapOptions options) {
		Log.d(TAG, "deal bitmap option: " + options);
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();
		int newWidth = oldWidth;
		int newHeight = oldHeight;
		if (options.scaleWidth != 0 && options.scaleHeight != 0) {
			newWidth = options.scaleWidth;
			newHeight = options.scaleHeight;
		}

		if (newWidth == oldWidth && newHeight == oldHeight && !options.toGrey
				&& !options.mirror && options.rotateAngle == 0) {
			return bitmap;
		}

		// 先转为灰度图
		if (options.toGrey) {
			// The grey copy is RGB_565 at the original size, drawn through a zero-saturation color
			// matrix, so it has no alpha channel.
			Bitmap grayBitmap = Bitmap.createBitmap(oldWidth, oldHeight,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(grayBitmap);
			Paint paint = new Paint();
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0.0f);
			ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(
					colorMatrix);
			paint.setColorFilter(colorMatrixColorFilter);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			if (bitmap != grayBitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
			bitmap = grayBitmap;
		}

		Matrix matrix = new Matrix();
		if (newWidth != oldWidth || newHeight != oldHeight) {
			float scaleWidth = (float) newWidth / oldWidth;
			float scaleHeight = (float) newHeight / oldHeight;
			// Scale factors are new over old size, e.g. 4000 to 2000 wide gives 0.5; mirroring is
			// a negative x scale folded into that factor.
			if (options.mirror) {
				scaleWidth *= -1;
			}
			matrix.setScale(scaleWidth, scaleHeight);
		} else if (options.mirror) {
			matrix.setScale(-1, 1);
		}

		if (options.rotateAngle != 0) {
			// Since the flip is applied before the rotation, 90 and 270 are swapped (360 - angle)
			// so the result equals rotating first and then flipping. Example: mirror with 90
			// rotates by 270.
			if (options.mirror && options.rotateAngle % 180 == 90) {
				options.rotateAngle = 360 - options.rotateAngle;
			}
			matrix.postRotate(options.rotateAngle);
		}
		// createBitmap sizes the result from the transformed bounds, so negative scales and
		// rotations need no offsets; filter false leaves scaling unfiltered. With an identity
		// matrix it can return the source, which the check below keeps from being recycled.
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth,
				oldHeight, matrix, false);
		if (newBitmap != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		return newBitmap;
	}

    private int getRotateAngle(boolean isPreviewCaptjre){
        return getRotateAngle(mcu, mcu.getCameraIndex(), isPreviewCaptjre);
    }

    /**
     * Preview captures are never rotated. Otherwise the device's per-camera angle is used, chosen
     * by whether Camera2 is in use, and forced to 90 for phone cameras when the degree fix is on
     * and the special rotation feature is off.
     */
    public static int getRotateAngle(MCUApplication mcu, int cameraIndex, boolean isPreviewCapture){
        int rotateAngle = 0;
        if(!isPreviewCapture){
            rotateAngle = DeviceManager.getCameraPhotoRotation(cameraIndex, mcu.getMcuShareDate().isbWhetherUserCamera2());
            if (mcu.getMcuShareDate().isPhoneCameraDegreeFix() &&
                                mcu.isPhoneCamera() &&
                        !DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_PHONE_CAMERA_PHOTO_ROTATE_SPECIAL, false))
            {
                rotateAngle = 90;
            }
        }
        Log.i(TAG, "getRotateAngle = " + rotateAngle);
        return rotateAngle;
    }

	/**
	 * Preview captures are never mirrored; other photos follow the device feature.
	 */
	private boolean needMirror(boolean isPreviewCapture) {
        return !isPreviewCapture ? DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAMERA_PHOTO_NEED_MIRROR, false) : false;
    }

    private boolean needToGrayImage() {
        return DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY, false);
    }


    /**
     * Reads the live preview size from the held camera, so the frame must have been captured at
     * that size. The NV21 frame is compressed at quality 100 and written to the temp folder with
     * no overlay, and also queued for upload. Any exception, including no camera, is only printed.
     */
    public void saveYuvImage(byte[] data){
        try {
            int width = CameraHolder.getCameraHolder(mcu).getCamera().getParameters().getPreviewSize().width;
            int height = CameraHolder.getCameraHolder(mcu).getCamera().getParameters().getPreviewSize().height;

            YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21,
                    width, height, null);
            ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, outputSteam);
            savePhotoBitmap(outputSteam.toByteArray(), MCUPath.MCU_PATH_TEMP);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传图片到服务器的线程
     */
    public class PictureUploadThread extends Thread {
        /**
         * Set true by createPictureUploadThread before start; the loop runs while it stays true.
         */
        private boolean iUploadPictureRunning = false;

        PictureUploadThread() {

        }

        public void startUploadPictureImage() {
            iUploadPictureRunning = true;
        }

        public void stopUploadPictureImage() {
            iUploadPictureRunning = false;
        }

        /**
         * Each pass posts at most one queued entry as JSON. The thread stops itself only once
         * upload is off or no camera is held and the queue is empty, so entries already queued are
         * still sent after upload is disabled.
         */
        @Override
        public void run() {
            while (iUploadPictureRunning) {
                if (!uploadPictureList.isEmpty())
                    FaceHttpUtils.postJson(PictureUploadUrl, gson.toJson(uploadPictureList.poll()));
                if (!mcu.getMcuShareDate().ismUploadPicture() || CameraHolder.getCameraHolder(mcu).getCount() == 0) {
                    if (uploadPictureList.isEmpty())
                        stopUploadPictureImage();
                }
            }
        }
    }

    /**
     * 将需要上传的数据放入队列
     */
    public void uploadPictureToServer(byte[] data, String location, String iLatitude, String iLongitude, String devid, MCUApplication mMcuApplication) {
        // The image is sent as a data URI; Base64.DEFAULT wraps the encoded text with line breaks.
        UploadPictureEntity mUploadPictureEntity = new UploadPictureEntity();
        mUploadPictureEntity.setImageInfoBase64("data:image/jpg;base64," + Base64.encodeToString(data, Base64.DEFAULT));
        mUploadPictureEntity.setFacereadplace(location);
        mUploadPictureEntity.setLat(iLatitude);
        mUploadPictureEntity.setLng(iLongitude);
        mUploadPictureEntity.setDevid(devid);
        // A thread that has ended, its queue empty, is replaced, or nothing would send the entry.
        if (uploadPictureThread == null || !uploadPictureThread.isAlive())
            createPictureUploadThread();
        uploadPictureList.add(mUploadPictureEntity);
    }

    /**
     * The URL is built from the share data's address and port when the thread is made, so later
     * address changes apply only to a new thread. The flag is set before start so the loop does
     * not end on its first check.
     */
    public void createPictureUploadThread() {
        PictureUploadUrl = "http://" + mcu.getMcuShareDate().getmUploadPictureIpAddress() + ":"
                + mcu.getMcuShareDate().getmUploadPicturePortAddress() + "/xinfang/facefeature/findAndSendMsg";
        uploadPictureThread = new PictureUploadThread();
        uploadPictureThread.startUploadPictureImage();
        uploadPictureThread.start();
    }

    /**
     * 安全加密功能.
     */
    private void encodeImage(String photoPath) {
        // Rewrites the file in place: all bytes are read, passed to the SDK's jpgCryption with
        // mode 1, and the same array is written back over the file. A missing file is skipped and
        // errors are only printed.
        File file1 = new File(photoPath);
        if (file1.exists()) {
            byte[] arr = null;
            try {
                FileInputStream fis = new FileInputStream(file1);
                // available() is used as the file size and a single read fills the array.
                arr = new byte[fis.available()];
                fis.read(arr);
                fis.close();
                PUCore.getSDK().getStorage().jpgCryption(arr, arr.length, 1);
                FileOutputStream stream = new FileOutputStream(photoPath);
                stream.write(arr);
                stream.flush();
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取自定义OSD水印布局中变量信息
     */
    private String getCustomText(String id) {
        // Builds the glyph text for one device state from the OSD state map; an id missing from
        // the map or a state with no glyph gives an empty string. Wi-Fi holds an int strength;
        // mobile holds a type-strength string that must split into exactly two parts, e.g. 4G-3
        // gives the level-3 glyph then 4G between spaces. A non-numeric strength throws
        // NumberFormatException, which fails the whole save in saveWaterMarkPhoto.
        Object ob = mcu.getOsdDeviceStateListMap().get(id);
        String showText = "";
        if (null != ob) {
            if (id.equals(OsdDeviceStateListEnum.NET_WIFI.getValue())) {
                showText = getSignalText((int) ob);
                showText += " WIFI ";
            } else if (id.equals(OsdDeviceStateListEnum.NET_MOBILE.getValue())) {
                String temp = (String) ob;
                String[] strs = temp.split("-");
                if (strs.length == 2) {
                    int signalStregth = Integer.parseInt(strs[1]);
                    showText = getSignalText(signalStregth);
                    showText += " " + strs[0] + " ";
                }
            } else if (id.equals(OsdDeviceStateListEnum.NET_AIRPLANE_MODE.getValue())) {
                showText = "\uD83D\uDEEA ";
            } else if (id.equals(OsdDeviceStateListEnum.SERVER_LOGIN.getValue())) {
                int state = (int) ob;
                if (state == OsdDeviceStateListEnum.ONLINE.getIntValue()) {
                    showText = "\uE17B  ";
                } else if (state == OsdDeviceStateListEnum.OFFLINE.getIntValue()) {
                    showText = "\uE17A  ";
                }
            } else if (id.equals(OsdDeviceStateListEnum.LOCATION.getValue())) {
                int state = (int) ob;
                if (state == OsdDeviceStateListEnum.LOCATION_STAR.getIntValue()) {
                    showText = "\uE1C4  ";
                } else if (state == OsdDeviceStateListEnum.LOCATION_BASE.getIntValue()) {
                    showText = "\uE1C4\u2248  ";
                }
            }
        }
        return showText;
    }

    /**
     * 显示信号强度，数值越大，信号越强
     */
    private String getSignalText(int signalStregth) {
        // Maps a level to one glyph: 4 or more share the top glyph, 0 to 3 each have their own,
        // and negative values give an empty string.
        String signal = "";
        if (signalStregth >= 4) {
            signal = "\uE1E9";// 满格
        } else if (signalStregth == 3) {
            signal = "\uE1E8";
        } else if (signalStregth == 2) {
            signal = "\uE1E7";
        } else if (signalStregth == 1) {
            signal = "\uE1E6";
        } else if (signalStregth == 0) {
            signal = "\uE1E5";
        }
        return signal;
    }


}
