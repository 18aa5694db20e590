/*
 * Turns camera preview frames into face and licence-plate detections, on-screen boxes, voice and
 * vibration alarms, and uploads, all through one lazily created shared instance. init must run
 * first because it sets the application objects, the vibrator and the car parameters that every
 * later method reads. initFace and initCar each register the same previewDetectCallback and UVC
 * stream callback with the active camera source; each throttled frame goes to the face helper and,
 * in automatic car mode, onto carPrepareSaveList. That list is drained by carObservable on an io
 * thread. Recognised plates are boxed via the main-thread handler, checked against the registry
 * lists, and may be saved and posted by uploadCarResult or uploadCarResult2.
 */
package com.mivibex.mcu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.bill.FaceError;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.PreviewDetectCallback;
import com.mivibex.carlicenseplate.CarPrepareSaveEntity;
import com.mivibex.carlicenseplate.CarRegisterInfo;
import com.mivibex.carlicenseplate.FaceCarUVCStreamCallback;
import com.mivibex.carlicenseplate.PlateResultList;
import com.mivibex.carlicenseplate.PlateStruct;
import com.mivibex.common.AuthUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUPath;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.TTSManager;
import com.mivibex.common.Utils;
import com.mivibex.common.WebSocketNotifyImpl;
import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.entity.LocalCarLicensePlateParam;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.pucore.PUCoreHandler;
import com.mivibex.libbvface.FaceAlarmWebSocketListener;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.libbvface.FaceWebSocketListener;
import com.mivibex.libbvface.FaceWebSocketListenerV2;
import com.mivibex.libbvface.IFaceStateCallBack;
import com.mivibex.libbvface.common.FaceDataManager;
import com.mivibex.libbvface.common.FaceManager;
import com.mivibex.libbvface.common.FaceStateEntity;
import com.mivibex.libbvface.entity.CarRegisterInfoV2;
import com.mivibex.libbvface.entity.DrawInfo;
import com.mivibex.libbvface.entity.FaceRegisterInfo;
import com.mivibex.libbvface.entity.FaceRegisterInfoV2;
import com.mivibex.libbvface.entity.LocalFaceRegisterInfo;
import com.mivibex.libbvface.entity.PostFileInfoEntity;
import com.mivibex.libbvface.entity.PostFileMotorVehicleListEntity;
import com.mivibex.libbvface.entity.PostResultEntity;
import com.mivibex.libbvface.entity.PostVehicleRecognitionResultEntity;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.libbvface.util.DrawHelper;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.libbvface.view.FaceRectView;
import com.mivibex.lpr.Lpr;
import com.mivibex.lpr.bean.Plate;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.CarLicensePlateDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sync.FaceDataSync;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every public method except getInstance assumes init has already run, since they dereference mcu,
 * mpu or localCarLicensePlateParam.
 */
public class VideoPreviewFaceCarHelper {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Handler message code for a copied UVC frame; it differs from CAR_DRAW (3) and HANDLER_TOAST
     * (4), so all three share one switch in handler.
     */
    private static final int Process_UVC_Data = 2;

    /**
     * Both the camera and the UVC paths read and write lastFaceCheckTime, so this one window
     * limits the combined rate. At about 30 frames a second (one frame per ~33 ms) roughly one
     * frame in nine or ten gets through.
     */
    public static final long FaceCheckInterval = 300; // 人脸检测频率，单位毫秒
    /**
     * Wall-clock time of the last frame let through the face throttle; shared by
     * previewDetectCallback and mFaceCarUVCStreamCallback.
     */
    private long lastFaceCheckTime;
    /**
     * SystemClock.elapsedRealtime of the last frame queued for automatic plate recognition; frames
     * closer than 1000 ms to it are not queued.
     */
    private long lastCarCheckTime;

    private Gson gson = new Gson();
    /**
     * True when the stored language setting is "0" or "1"; it picks the Chinese or English wording
     * of the car alarm speech.
     */
    private boolean isChinese;
    private Vibrator vibrator;

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static VideoPreviewFaceCarHelper faceCarHelper = null;
    /**
     * Starts at 1, not 0, so the zero-size guard in previewDetectCallback does not trip before
     * updatePreviewData has set real sizes.
     */
    private int previewWidth = 1;
    private int previewHeight = 1;
    /**
     * Stays -1 until updatePreviewData runs with a non-null surfaceView, because only that branch
     * assigns it.
     */
    private int cameraOrientation = -1;

    private MCUApplication mcu;
    private MPUApplication mpu;

    private DrawHelper carDrawHelper;
    private MCUDBHelper mcuDBHelper;

    /**
     * Guards set at the start of initFace and initCar and cleared in unInitFace and unInitCar, so
     * repeated init calls do not register the frame callback twice.
     */
    private boolean alreadyInitFace = false;
    private boolean alreadyInitCar = false;

    /**
     * Time of the last accepted button tap, used by faceCarImageOnClick to drop taps that come
     * within one second.
     */
    private long lastClickTime = 0;
    private FaceHelper faceHelper;

    private SurfaceView surfaceView = null;

    /**
     * Latest preview frame, filled either by copying camera data or by pointing at the UVC buffer;
     * the manual-capture event reads it for face and plate processing.
     */
    private byte[] currentData;


    public boolean isAlreadyInitFace() {
        return alreadyInitFace;
    }

    public boolean isAlreadyInitCar() {
        return alreadyInitCar;
    }

    /**
     * The first call creates the instance and later calls return the same object; the private
     * constructor below does nothing, so the caller must still call init.
     */
    public static VideoPreviewFaceCarHelper getInstance() {
        if (faceCarHelper == null) {
            faceCarHelper = new VideoPreviewFaceCarHelper();
        }
        return faceCarHelper;
    }

    private VideoPreviewFaceCarHelper() {


    }

    /**
     * Must run before any other method: it stores the application objects, opens the database
     * helper, registers for EventBus events and takes the car parameter object that
     * faceCarImageOnClick and the detection paths later change and read.
     */
    public void init(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mcuDBHelper = new MCUDBHelper(context);
        // The language is read once here; a later change of setting does not update isChinese
        // until init runs again.
        String language = mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), "0");
        isChinese = language.equals("0") || language.equals("1");
        EventBus.getDefault().register(this);
        localCarLicensePlateParam = mcu.getMcuShareDate().getLocalCarLicensePlateParam();
    }

    /**
     * Unregisters from EventBus first so no async event can start initFace or initCar again while
     * both features are being torn down.
     */
    public void unInit() {
        EventBus.getDefault().unregister(this);
        unInitFace();
        unInitCar();
        Log.i(TAG, "unInit");
    }

    /**
     * 人脸、车牌下按钮的点击事件
     *
     * @param type     0 face  1 car
     * @param faceRect 关闭检测时需要清除检测框的视图
     */
    public void faceCarImageOnClick(final int type, final FaceRectView faceRect) {
        // A tap within 1000 ms of the previous accepted tap is ignored; for example taps at t=0
        // and t=700 keep only the first, while one at t=1200 is handled.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (type == 0) {
            // Flips the shared face setting; turning it off does not call unInitFace here, so the
            // face helper and frame callback stay registered and only the drawn boxes are cleared.
            FaceHelper.getLocalFaceParam().bFaceCheck = !FaceHelper.getLocalFaceParam().bFaceCheck;
            if (FaceHelper.getLocalFaceParam().bFaceCheck) {
                initFace();
            } else {
                // Clearing is delayed 500 ms, presumably to let a frame already in progress draw
                // its last boxes before they are wiped.
                handler.postDelayed(() -> faceRect.clearFaceInfo(0), 500);
            }
            FaceHelper.saveFaceConfig(mcu);
        } else {
            localCarLicensePlateParam.bEnable = !localCarLicensePlateParam.bEnable;
            if (localCarLicensePlateParam.bEnable) {
                initCar();
            } else {
                // Dropping queued car frames stops the worker from recognising frames taken before
                // the feature was turned off; the list is its own lock, as in every other access.
                synchronized (carPrepareSaveList) {
                    carPrepareSaveList.clear();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faceRect.clearFaceInfo(1);
                    }
                }, 500);
            }
            // Both toggles are persisted right away, so the new state survives a restart.
            MCUSaveConfig.getInstance(mcu).saveCarLicensePlateParam();
        }
        // Refreshes both buttons whichever type was tapped, since their images reflect the two
        // flags separately.
        updateImage();
    }

    /**
     * Red drawables mark an enabled feature and the colour drawables a disabled one; it does
     * nothing when no preview activity is present.
     */
    private void updateImage() {
        if (mcu.getVideoPreviewActivity() != null) {
            if (FaceHelper.getLocalFaceParam().bFaceCheck) {
                mcu.getVideoPreviewActivity().faceImage.setBackgroundResource(R.drawable.image_face_red);
            } else {
                mcu.getVideoPreviewActivity().faceImage.setBackgroundResource(R.drawable.image_face_color);
            }
            if (localCarLicensePlateParam.bEnable) {
                mcu.getVideoPreviewActivity().carImage.setBackgroundResource(R.drawable.image_car_red);
            } else {
                mcu.getVideoPreviewActivity().carImage.setBackgroundResource(R.drawable.image_car_color);
            }
        }
    }

    /**
     * Runs the full setup only when face checking is enabled and not already set up; otherwise
     * only the save-alarm setting is refreshed.
     */
    public void initFace() {
        if (!showFaceAndCar())
            return;

        Log.i(TAG, "initFace:" + FaceHelper.getLocalFaceParam().bFaceCheck);

        // This setting is applied on every call, even when face setup is skipped below.
        FaceManager.getInstance(mcu).setSaveAlarm(mcu.getMcuShareDate().isFaceManagerVisible());

        if (FaceHelper.getLocalFaceParam().bFaceCheck && !alreadyInitFace) {

            // Set before changeCameraCountForFace(true) at the end, which does nothing unless this
            // flag is true.
            alreadyInitFace = true;

            FaceHelper.setFaceStateCallBack(faceStateCallBack);

            setFaceActiveInfo();

            // 设置报警WS监听
            FaceAlarmWebSocketListener.getInstance(mcu).setAlarmActivity(FaceAlarmSubDialog.class);
            FaceManager.getInstance(mcu).setLocalAlarmActivity(LocalFaceAlarmSubDialog.class);
            // The new interface uses the V2 listener alone; the old one also opens its own
            // WebSocket through FaceHttpUtils.
            if (mpu.getMpuShareDate().isUseNewFaceInterface()) {
                FaceWebSocketListenerV2.getInstance(mcu).setWebSocketNotifyCallBack(new WebSocketNotifyImpl(mcu));
            } else {
                // 设置WS监听
                FaceWebSocketListener.getInstance(mcu).setWebSocketNotifyCallBack(new WebSocketNotifyImpl(mcu));

                // 创建WS连接
                FaceHttpUtils.createFaceWebSocket(mcu);
            }

            // 布控数据库同步
            FaceDataSync.getInstance(mcu).init();

            this.faceHelper = new FaceHelper(mcu);

            // Interface choice maps to SDK type 2 for the new face interface and 1 for the old
            // one.
            int sdkType = mpu.getMpuShareDate().isUseNewFaceInterface() ? 2 : 1;
            this.faceHelper.activeAndInitFace(mcu, sdkType);

            // 清空Face数据
            clearAllFaceCache();

            MCUPath.updateFacePath(mcu);
            //先删除全部缓存文件再新建
            Utils.deleteFile(new File(MCUPath.MPU_PATH_FACE_ROOT));
            //创建所有的face目录 防止目录为空
            MCUPath.creatFile(MCUPath.MPU_PATH_FACE_ROOT);
            MCUPath.creatFile(MCUPath.MPU_PATH_FACE_COMPARISON);
            MCUPath.creatFile(MCUPath.MPU_PATH_FACE_SPECIMEN);
            //重新设置目录
            FaceDataManager.getInstance(mcu).setSaveRootPath(MCUPath.MCU_PATH_FACE_ROOT);
            FaceHelper.setFaceComparisonPath(MCUPath.MPU_PATH_FACE_COMPARISON);
            FaceHelper.setFaceSpecimenPath(MCUPath.MPU_PATH_FACE_SPECIMEN);

            FaceHelper.setDeviceID(mcu.getMcuShareDate().getDeviceID().toUpperCase());
            // Rotation for full photos comes from the device feature table with 90 as the default;
            // the camera index 3 case below overrides it to -1, which the upload methods read as
            // no rotation.
            FaceHelper.setFullPhotoRotationAngle(DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_FACE_TAKE_FULL_PHOTO_ROTATION_ANGLE, 90));
            //摄像头索引为3时全景照不旋转
            if (mcu.getCameraIndex() == 3) {
                FaceHelper.setFullPhotoRotationAngle(-1);
            }

            // Preview sizes and orientation must be updated before initPreviewData so the helper
            // gets current values rather than the initial 1 and -1.
            updatePreviewData();

            // With no surface view yet, zero canvas sizes are passed; setFaceAndCarRectView later
            // calls updatePreviewData to push real sizes.
            this.faceHelper.initPreviewData(cameraOrientation,
                    mcu.getCameraParam().width, mcu.getCameraParam().height,
                    surfaceView == null ? 0 : surfaceView.getWidth(),
                    surfaceView == null ? 0 : surfaceView.getHeight());

            // Registers for frames only at the end, once the helper and paths exist, so no frame
            // reaches a half-built face helper.
            changeCameraCountForFace(true);

        }
    }

    /**
     * Called when the preview surface and overlay are available; it stores both so the car path
     * can draw boxes and updatePreviewData can read the surface size.
     */
    public void setFaceAndCarRectView(SurfaceView surfaceView, FaceRectView faceRectView) {
        if (!showFaceAndCar())
            return;

        Log.i(TAG, "setFaceAndCarRectView");
        updateImage();
        if (faceHelper != null)
            faceHelper.setFaceRectView(faceRectView);

        this.carRectView = faceRectView;
        this.surfaceView = surfaceView;

        updatePreviewData();

    }

    /**
     * Double-checked creation of the single-thread executor; detectExecutor is volatile, so a
     * thread that sees it non-null sees a fully built executor.
     */
    private void checkAndInitDetectExecutor() {
        if (detectExecutor == null) {
            synchronized (VideoPreviewFaceCarHelper.this) {
                if (detectExecutor == null) {
                    detectExecutor = Executors.newSingleThreadExecutor();
                }
            }
        }
    }

    /**
     * Shuts the executor down and clears the field so the next frame creates a fresh one through
     * checkAndInitDetectExecutor; tasks already queued may still finish.
     */
    private void shutdownDetectExecutor() {
        if (detectExecutor != null) {
            synchronized (VideoPreviewFaceCarHelper.this) {
                if (detectExecutor != null) {
                    detectExecutor.shutdown();
                    detectExecutor = null;
                }
            }
        }
    }

    /**
     * Does nothing when both features are off; otherwise it recomputes preview width, height and
     * orientation and passes them to whichever of the car draw helper and face helper is enabled.
     */
    public void updatePreviewData() {

        if (!mcu.getMcuShareDate().getLocalCarLicensePlateParam().bEnable &&
                !FaceHelper.getLocalFaceParam().bFaceCheck) {
            Log.i(TAG, "not updatePreviewData");
            return;
        }

        Log.i(TAG, "updatePreviewData, previewWidth=" + previewWidth
                + "  previewHeight=" + previewHeight
                + "  cameraOrientation=" + cameraOrientation);

        // 校准前后角度
        int newRotateIndex = mpu.getCameraRotateIndex();
        // Swaps 90 and 270 and leaves other values as they are, so a rotate index of 90 becomes
        // orientation 270 and 0 or 180 stays unchanged.
        if (newRotateIndex == 90) {
            newRotateIndex = 270;
        } else if (newRotateIndex == 270) {
            newRotateIndex = 90;
        }

        // For camera indexes 0, 1 and 4 the device rotation decides whether the frame is sideways;
        // other indexes always use the camera's width and height directly.
        if (mcu.getCameraIndex() == 1 || mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 4) {
            int camera1_rotation = DeviceManager.getCamera1Rotation(mcu.getCameraIndex(), mcu.getMcuShareDate().isPhoneCameraDegreeFix());
            // Taking the remainder by 180 treats 90 and 270 alike; for example a rotation of 270
            // gives 90, so a 1280x720 camera gives previewWidth 720 and previewHeight 1280.
            camera1_rotation = camera1_rotation % 180;
            if (camera1_rotation == 90) {
                Log.i(TAG, "机身摄像头开启了摄像头角度修正");
                // 交换宽高，不校准角度
                previewWidth = mcu.getCameraParam().height;
                previewHeight = mcu.getCameraParam().width;
            } else {
                previewWidth = mcu.getCameraParam().width;
                previewHeight = mcu.getCameraParam().height;
            }
        } else {
            previewWidth = mcu.getCameraParam().width;
            previewHeight = mcu.getCameraParam().height;
        }

        // Without a surface, both helpers get a zero canvas and a 1x1 preview, which keeps later
        // scaling from dividing by zero.
        if (surfaceView == null) {
            Log.e(TAG, "surfaceView set null!");
            if (mcu.getMcuShareDate().getLocalCarLicensePlateParam().bEnable) {
                if (carDrawHelper != null) {
                    carDrawHelper.setCanvasWidth(0);
                    carDrawHelper.setCanvasHeight(0);
                    carDrawHelper.setPreviewWidth(1);
                    carDrawHelper.setPreviewHeight(1);
                }
            }
            if (FaceHelper.getLocalFaceParam().bFaceCheck) {
                if (faceHelper != null)
                    faceHelper.updateSurfaceView(0, 0, 1, 1, cameraOrientation);
            }
        } else {

            Log.i(TAG, "updatePreviewData, CameraParam.width="
                    + mcu.getCameraParam().width
                    + "  CameraParam.height=" + mcu.getCameraParam().height
                    + "  CameraRotateIndex=" + newRotateIndex);

            // Orientation is only stored when a surface exists, so the no-surface branch above
            // still passes the previous value to the face helper.
            cameraOrientation = newRotateIndex;

            if (mcu.getMcuShareDate().getLocalCarLicensePlateParam().bEnable) {
                if (carDrawHelper != null) {
                    carDrawHelper.setCanvasWidth(surfaceView.getWidth());
                    carDrawHelper.setCanvasHeight(surfaceView.getHeight());
                    carDrawHelper.setPreviewWidth(previewWidth);
                    carDrawHelper.setPreviewHeight(previewHeight);
                    carDrawHelper.setCameraDisplayOrientation(cameraOrientation);
                }
            }
            if (FaceHelper.getLocalFaceParam().bFaceCheck) {
                if (faceHelper != null)
                    faceHelper.updateSurfaceView(surfaceView.getWidth(), surfaceView.getHeight(),
                            previewWidth, previewHeight, cameraOrientation);
            }
        }
    }

    /**
     * Adds or removes this helper's frame consumers for face use; it does nothing unless face
     * setup has run, so unInitFace must call it before clearing alreadyInitFace.
     */
    public void changeCameraCountForFace(boolean isAdd) {
        if (alreadyInitFace) {
            if (isAdd) {
                // The same previewDetectCallback is shared with the car path; the flag chooses
                // between the Camera2Proxy and CameraHolder sources.
                if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                    Camera2Proxy.getInstance().addPreviewDetectCallback(previewDetectCallback);
                    Camera2Proxy.getInstance().startPreviewByCounter();
                } else {
                    CameraHolder.getCameraHolder(mcu).addPreviewDetectCallback(previewDetectCallback);
                    CameraHolder.getCameraHolder(mcu).startPreviewByCounter();

                }
                //采集uvc数据
                PUCoreHandler.getInst().setFaceCarUVCStreamCallback(mFaceCarUVCStreamCallback);

            } else {
                if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                    // The callback, UVC stream and executor are only released when car detection
                    // is also off, because the car path uses the same callback.
                    if (!mcu.getMcuShareDate().getLocalCarLicensePlateParam().bEnable) {
                        Camera2Proxy.getInstance().removePreviewDetectCallback(previewDetectCallback);
                        PUCoreHandler.getInst().setFaceCarUVCStreamCallback(null);
                        shutdownDetectExecutor();
                    }
                    // stopPreviewByCounter runs in every case to balance the startPreviewByCounter
                    // made when face was added.
                    Camera2Proxy.getInstance().stopPreviewByCounter();
                } else {
                    if (!mcu.getMcuShareDate().getLocalCarLicensePlateParam().bEnable) {
                        CameraHolder.getCameraHolder(mcu).removePreviewDetectCallback(previewDetectCallback);
                        PUCoreHandler.getInst().setFaceCarUVCStreamCallback(null);
                        shutdownDetectExecutor();
                    }
                    CameraHolder.getCameraHolder(mcu).stopPreviewByCounter();
                }
            }
        }
    }

    /**
     * Order matters: the frame callback is released while alreadyInitFace is still true, because
     * changeCameraCountForFace skips all work once it is false.
     */
    public void unInitFace() {

        if (!showFaceAndCar())
            return;

        if (alreadyInitFace) {

            Log.i(TAG, "unInitFace:" + alreadyInitFace);
            changeCameraCountForFace(false);

            alreadyInitFace = false;

            // 布控数据库同步
            FaceDataSync.getInstance(mcu).unInit();

            // The helper is released and dropped, so frame callbacks that test for null stop
            // passing frames to it.
            if (faceHelper != null) {

                faceHelper.unInit();

                faceHelper = null;
            }
        }
    }

    /**
     * Receives results from the face library; UI work is sent to handler, which runs on the main
     * looper, while speech and vibration happen on the calling thread.
     */
    private final IFaceStateCallBack faceStateCallBack = new IFaceStateCallBack() {
        @Override
        public void callBack(FaceStateEntity faceStateEntity) {
            String tipMessage;
            int languageIndex = 0;
            switch (faceStateEntity.enumStateType) {
                /**
                 * 上传人脸全景照结果
                 */
                case Upload_Full_Photo_Success:
                    String faceFullPhotoID = (String) faceStateEntity.object;
                    tipMessage = mcu.getString(R.string.FaceUploadFullSuccessfully) + " ID:" + faceFullPhotoID;
                    BVHandlerUtils.sendMessage(handler, HANDLER_TOAST, tipMessage);
                    break;
                /**
                 * 上传人脸头像结果
                 */
                case Upload_Head_Photo_Success:
                    String faceHeadPhotoID = (String) faceStateEntity.object;
                    tipMessage = mcu.getString(R.string.FaceUploadSubSuccessfully) + " ID:" + faceHeadPhotoID;
                    BVHandlerUtils.sendMessage(handler, HANDLER_TOAST, tipMessage);
                    break;
                /**
                 * 检测不到人脸返回
                 */
                case Manual_No_Face:
                    BVHandlerUtils.sendMessage(handler, HANDLER_TOAST, "No face");
                    break;
                /**
                 * 提取特征值失败返回
                 */
                case Manual_Extract_Face_Feature_Fail:
                    BVHandlerUtils.sendMessage(handler, HANDLER_TOAST, mcu.getString(R.string.FaceExtractFeatureFail));
                    break;
                /**
                 * 1:1,1:N比中返回
                 */
                case Comparison_Success:
                    Log.i(TAG, "比对成功");
                    // Vibration and speech are allowed separately by the face alarm type setting.
                    boolean bFaceAlarmVibrate = AlarmTypeEntity.allowVibrate(mcu.getMcuShareDate().getAlarmTypeEntity().iFace);
                    boolean bFaceAlarmVoice = AlarmTypeEntity.allowVoice(mcu.getMcuShareDate().getAlarmTypeEntity().iFace);

                    String language = mcu.getSharedTools().
                            getShareString(mcu.getString(R.string.KeyLanguage), "0");
                    // The language is read again here, unlike the car alarms that use isChinese
                    // cached in init.
                    if (language.equals("0") || language.equals("1")) {
                        languageIndex = 1;
                    }

                    String name = "";
                    if (bFaceAlarmVoice) {
                        // Version 1 always carries a FaceRegisterInfo; version 2 carries either a
                        // FaceRegisterInfoV2 or a LocalFaceRegisterInfo. Any other case leaves
                        // name empty, and that empty text is still passed to the speech call.
                        if (faceStateEntity.version == 1) {
                            FaceRegisterInfo faceRegisterInfo = (FaceRegisterInfo) faceStateEntity.object;
                            if (languageIndex != 0) {
                                name = "发现布控人员" + faceRegisterInfo.getName();
                            } else {
                                name = "Detection personnel:" + faceRegisterInfo.getName();
                            }
                        } else if (faceStateEntity.version == 2) {
                            if (faceStateEntity.object instanceof FaceRegisterInfoV2) {
                                FaceRegisterInfoV2 faceRegisterInfo = (FaceRegisterInfoV2) faceStateEntity.object;
                                if (languageIndex != 0) {
                                    name = "发现布控人员" + faceRegisterInfo.getName();
                                } else {
                                    name = "Detection personnel:" + faceRegisterInfo.getName();
                                }
                            } else if (faceStateEntity.object instanceof LocalFaceRegisterInfo) {
                                LocalFaceRegisterInfo faceRegisterInfo = (LocalFaceRegisterInfo) faceStateEntity.object;
                                if (faceRegisterInfo.getEntity() != null) {
                                    if (languageIndex != 0) {
                                        name = "发现布控人员" + faceRegisterInfo.getEntity().name;
                                    } else {
                                        name = "Detection personnel:" + faceRegisterInfo.getEntity().name;
                                    }
                                }
                            }
                        }
                        Log.d(TAG, "TTS: " + name);
                        TTSManager.speak(mcu, name);
                    }
                    // The vibrator is fetched here if init did not set it, so a face match can
                    // vibrate even then.
                    if (vibrator == null) {
                        vibrator = (Vibrator) mcu.getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    if (bFaceAlarmVibrate)
                        vibrator.vibrate(new long[]{100, 500}, -1);
                    break;
                /**
                 * 激活返回
                 */
                case Active_Result:
                    int activeCode = (int) faceStateEntity.object;
                    FaceError faceError = FaceError.getInstance(mcu);
                    BVHandlerUtils.sendMessage(handler, HANDLER_TOAST, faceError.getActiveError(activeCode));
                    break;
                /**
                 * 初始化失败返回
                 * 参数为int[]类型，长度为2：初始化错误码、激活错误码
                 */
                case Init_Result_Fail:
                    // The object is an int array of length 2: the init error code, then the
                    // activation error code.
                    int[] codeTag = (int[]) faceStateEntity.object;
                    int initCode = codeTag[0];
                    int activeCode2 = codeTag[1];
                    faceError = FaceError.getInstance(mcu);
                    // The literal 4 equals HANDLER_TOAST, so the joined init and activation error
                    // texts are shown as a toast.
                    BVHandlerUtils.sendMessage(handler, 4, faceError.getInitError(initCode) + faceError.getActiveError(activeCode2));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Static registry lists shared by every instance and thread; initCar fills the one that
     * matches the interface in use, and the recognition code reads them to find target plates.
     */
    public static List<CarRegisterInfoV2> carRegisterInfoV2List = new ArrayList<>();
    public static List<CarRegisterInfo> carRegisterInfoList = new ArrayList<>();

    /**
     * Loads the registered plates, starts the recogniser and builds the draw helper when car
     * detection is enabled and not yet set up; calling it again while set up does nothing.
     */
    public void initCar() {

        if (!showFaceAndCar())
            return;

        Log.i(TAG, "initCar:" + localCarLicensePlateParam.bEnable + "  alreadyInitCar=" + alreadyInitCar);

        if (localCarLicensePlateParam.bEnable && !alreadyInitCar) {
            alreadyInitCar = true;
            // alreadyInitCar is set on the line above because changeCameraCountForCar(true) does
            // nothing while it is false.
            changeCameraCountForCar(true);
            if (mpu.getMpuShareDate().isUseNewFaceInterface()) {
                try {
                    carRegisterInfoV2List.clear();
                    // A failure reading the new-interface registry is only logged, leaving the
                    // list empty, so no plate will match while setup goes on.
                    carRegisterInfoV2List.addAll(FaceDBAdapter.getInstance(mcu).getCarRegisterInfos());
                } catch (Exception e) {
                    Log.e(TAG, "carRegisterInfoV2List addAll error:" + e.toString());
                }
            } else {
                CarLicensePlateDBTools carLicensePlateDBTools = new CarLicensePlateDBTools(mcuDBHelper);
                carRegisterInfoList.clear();
                carRegisterInfoList.addAll(carLicensePlateDBTools.getAllRegisterData());
                // The legacy registry is read through a short-lived DB tool that is closed right
                // after loading.
                carLicensePlateDBTools.close();
            }

            Lpr.getInstance().init(mcu);

            // bSaveCar keeps the carObservable worker loop running; it must be true before any
            // frame is queued or the worker exits at once.
            bSaveCar = true;

            // The helper starts from the current preview size, surface size and orientation;
            // updatePreviewData on the next line refreshes them.
            carDrawHelper = new DrawHelper(previewWidth, previewHeight,
                    surfaceView == null ? 0 : surfaceView.getWidth(),
                    surfaceView == null ? 0 : surfaceView.getHeight(),
                    cameraOrientation, 0, false, false, false);

            updatePreviewData();

            ArrayList<String> plateNoList = new ArrayList<>();

            if (mpu.getMpuShareDate().isUseNewFaceInterface()) {
                for (int i = 0; i < carRegisterInfoV2List.size(); i++) {
                    plateNoList.add(carRegisterInfoV2List.get(i).getPlateNumber());
                }
            } else {
                for (int i = 0; i < carRegisterInfoList.size(); i++) {
                    plateNoList.add(carRegisterInfoList.get(i).getPlateNo());
                }
            }
            // Registered plate codes are handed to the draw helper so it can mark targets when
            // drawing.
            carDrawHelper.setCarTargetList(plateNoList);

            // Frames queued before setup finished are discarded.
            synchronized (carPrepareSaveList) {
                carPrepareSaveList.clear();
            }

        }
    }

    /**
     * Adds or removes this helper's frame consumers for car use; like the face version it does
     * nothing unless alreadyInitCar is still true.
     */
    public void changeCameraCountForCar(boolean isAdd) {
        if (alreadyInitCar) {
            // Every add or remove starts with an empty frame queue, so frames from the previous
            // session are never recognised.
            synchronized (carPrepareSaveList) {
                carPrepareSaveList.clear();
            }
            if (isAdd) {
                // Setting bSaveCar before frames start lets a newly subscribed worker loop run.
                bSaveCar = true;
                if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                    Camera2Proxy.getInstance().addPreviewDetectCallback(previewDetectCallback);
                    Camera2Proxy.getInstance().startPreviewByCounter();
                } else {
                    CameraHolder.getCameraHolder(mcu).addPreviewDetectCallback(previewDetectCallback);
                    CameraHolder.getCameraHolder(mcu).startPreviewByCounter();

                }
                //采集uvc数据
                PUCoreHandler.getInst().setFaceCarUVCStreamCallback(mFaceCarUVCStreamCallback);

            } else {
                if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                    // The shared callback and UVC stream are only released when face checking is
                    // off as well.
                    if (!FaceHelper.getLocalFaceParam().bFaceCheck) {
                        Camera2Proxy.getInstance().removePreviewDetectCallback(previewDetectCallback);
                        //停止uvc的回调
                        PUCoreHandler.getInst().setFaceCarUVCStreamCallback(null);
                        shutdownDetectExecutor();
                    }
                    Camera2Proxy.getInstance().stopPreviewByCounter();
                } else {
                    if (!FaceHelper.getLocalFaceParam().bFaceCheck) {
                        CameraHolder.getCameraHolder(mcu).removePreviewDetectCallback(previewDetectCallback);
                        //停止uvc的回调
                        PUCoreHandler.getInst().setFaceCarUVCStreamCallback(null);
                        shutdownDetectExecutor();
                    }
                    CameraHolder.getCameraHolder(mcu).stopPreviewByCounter();
                }
                // Clearing bSaveCar ends the worker's while loop after its current frame, which
                // also sets processCar back to false.
                bSaveCar = false;
            }
        }
    }

    /**
     * bSaveCar is cleared even when setup never ran, so a running worker loop stops either way.
     */
    public void unInitCar() {
        if (!showFaceAndCar())
            return;
        Log.i(TAG, "unInitCar:" + alreadyInitCar);
        bSaveCar = false;
        if (alreadyInitCar) {
            // Releases frames while alreadyInitCar is still true, then drains the queue and frees
            // the recogniser.
            changeCameraCountForCar(false);

            alreadyInitCar = false;
            synchronized (carPrepareSaveList) {
                carPrepareSaveList.clear();
            }
            Lpr.getInstance().release();
        }
    }

    /**
     * Reusable copy buffer for UVC frames, replaced only when the frame length changes.
     */
    private byte[] newDataUVC;
    private final FaceCarUVCStreamCallback mFaceCarUVCStreamCallback = new FaceCarUVCStreamCallback() {
        @Override
        public void onFaceCarUVCFrame(byte[] uvcFrame, int width, int height, int pixelFormat) {
            // Shares the face throttle with the camera path and also skips frames while a camera
            // frame is being processed (detectFlag).
            if (System.currentTimeMillis() - lastFaceCheckTime < FaceCheckInterval || detectFlag) {
                return;
            }
            lastFaceCheckTime = System.currentTimeMillis();
            // A new array is made only on the first frame or when the length changes; for example
            // going from 1280x720 to 640x480 NV21 (1382400 to 460800 bytes) allocates once.
            if (newDataUVC == null || newDataUVC.length != uvcFrame.length) {
                // 缓冲区为空或帧长度改变时重新分配
                newDataUVC = new byte[uvcFrame.length];
            }
            System.arraycopy(uvcFrame, 0, newDataUVC, 0, uvcFrame.length);

            // currentData points at the same buffer, so manual capture reads the frame most
            // recently copied here.
            currentData = newDataUVC;

            // Processing is passed to the main-thread handler, which runs face detection and may
            // queue the frame for plates.
            BVHandlerUtils.sendMessage(handler, Process_UVC_Data, newDataUVC);
        }
    };

    /**
     * Written by the init and uninit methods and read by the carObservable worker loop; when false
     * the loop ends.
     */
    private boolean bSaveCar = false;
    /**
     * Set while the recognition worker is running so frame producers subscribe the observable only
     * when no worker is active.
     */
    private volatile boolean processCar = false;

    private volatile ExecutorService detectExecutor;
    /**
     * True while a camera frame is being processed on the executor; both frame callbacks skip new
     * frames until it is reset.
     */
    private boolean detectFlag = false;
    /**
     * Camera-frame consumer shared by the face and car features; it throttles frames, copies them
     * and passes the work to the single-thread executor.
     */
    private final PreviewDetectCallback previewDetectCallback = new PreviewDetectCallback() {

        @Override
        public void onDetect(byte[] data, int widht, int height) {
            long nowTime = System.currentTimeMillis();

            // Frames inside the 300 ms window or arriving while the previous frame is still being
            // processed are dropped, not queued.
            if (nowTime - lastFaceCheckTime >= FaceCheckInterval && !detectFlag) {

                lastFaceCheckTime = nowTime;
                // The copy becomes the manual-capture frame; the executor task below works on the
                // data array it was passed.
                if (currentData == null || currentData.length != data.length) { // 缓冲区为空或帧长度改变时重新分配
                    currentData = new byte[data.length];
                }
                System.arraycopy(data, 0, currentData, 0, data.length);

                checkAndInitDetectExecutor();
                // Set before execute so frames arriving before the task starts are dropped; the
                // task sets it false on each of its exit paths.
                detectFlag = true;
                detectExecutor.execute(() -> {

                    // GPS address and user name are updated for each processed frame so face
                    // results carry the latest values.
                    if (!TextUtils.isEmpty(mpu.getAddrStrFromGPS())) {
                        FaceHelper.setGpsAddress(mpu.getAddrStrFromGPS()); // GPS地址
                    }
                    if (mcu.getServerParam() != null && !TextUtils.isEmpty(mcu.getServerParam().szUserName)) {
                        FaceHelper.setUserName(mcu.getServerParam().szUserName);
                    }
                    if (faceHelper != null)
                        faceHelper.previewFrameProcess(data);

                    // With a zero preview dimension, the car boxes are cleared on the main thread
                    // and no plate work is queued for this frame.
                    if (previewWidth == 0 || previewHeight == 0) {
                        Log.w(TAG, "previewSize == null");
                        handler.post(() -> {
                            if (carRectView != null) {
                                carRectView.clearFaceInfo(1);
                            }
                        });
                        detectFlag = false;
                        return;
                    }
                    // Automatic plate recognition needs car enabled, automatic mode on, and at
                    // least 1000 ms since the last queued car frame.
                    if (localCarLicensePlateParam.bEnable
                            && localCarLicensePlateParam.bAutoMode
                            && SystemClock.elapsedRealtime() - lastCarCheckTime >= 1000) {

                        // newData is a reusable buffer; entries queued earlier hold the same
                        // array, so a queued frame can see newer content when the length is
                        // unchanged.
                        if (newData == null || newData.length != data.length) { // 缓冲区为空或帧长度改变时重新分配
                            newData = new byte[data.length];
                        }
                        System.arraycopy(data, 0, newData, 0, data.length);

                        // Queueing and the processCar check share the list lock, so at most one
                        // producer subscribes a new worker when none is running.
                        synchronized (carPrepareSaveList) {
                            carPrepareSaveList.add(new CarPrepareSaveEntity(newData));
                            if (!processCar) {
                                processCar = true;
                                carObservable.subscribe(carObserver);
                            }
                        }
                        // The car timestamp is moved only when a frame was queued, so a skipped
                        // frame does not delay the next one.
                        lastCarCheckTime = SystemClock.elapsedRealtime();
                    }
                    detectFlag = false;
                });
            }
        }
    };

    /**
     * Runs on the main looper so the UVC face processing, the box drawing and the toasts all
     * happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Process_UVC_Data:
                    byte[] newData_UVC = (byte[]) msg.obj;
                    // UVC frames are processed on the main thread, unlike camera frames, which go
                    // to detectExecutor.
                    if (faceHelper != null) {
                        faceHelper.previewFrameProcess(newData_UVC);
                    }
                    if (localCarLicensePlateParam.bEnable
                            && localCarLicensePlateParam.bAutoMode
                            && SystemClock.elapsedRealtime() - lastCarCheckTime >= 1000) {
                        // Same automatic-mode queueing as the camera path, but it queues the
                        // handed-over buffer itself rather than a separate copy.
                        synchronized (carPrepareSaveList) {
                            carPrepareSaveList.add(new CarPrepareSaveEntity(newData_UVC));
                            if (!processCar) {
                                processCar = true;
                                carObservable.subscribe(carObserver);
                            }
                        }
                        lastCarCheckTime = SystemClock.elapsedRealtime();
                    }
                    break;
                // Boxes of type 1 are cleared first, so an empty or null list simply removes the
                // old plate boxes.
                case CAR_DRAW:
                    if (carRectView != null) {
                        carRectView.clearFaceInfo(1);
                        List<DrawInfo> drawInfoList = (List<DrawInfo>) msg.obj;
                        if (drawInfoList != null && !drawInfoList.isEmpty()) {
                            carRectView.addFaceInfo(1, drawInfoList);
                        }
                    }
                    break;
                // Toast text comes from the face state callback, the car worker and the upload
                // threads.
                case HANDLER_TOAST:
                    ToastUtils.showToast(mcu, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * EventBus runs ASYNC handlers on a background thread, so manual processing here runs off the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)//异步执行
    public void onEventAsync(EventBusMessage messages) {
        switch (messages.getMessageType()) {
            // Type 2201 processes the latest frame on request: faces whenever the face helper
            // exists, plates only when car is enabled and manual mode is on.
            case 2201:
                if (faceHelper != null)
                    faceHelper.manualFaceProgress(currentData);
                if (localCarLicensePlateParam.bEnable) {
                    if (localCarLicensePlateParam.bManualMode)
                        manualCarNumProgress(currentData);
                }
                break;
            // Type 2 runs initFace and initCar once their authorisation checks pass; each init
            // still checks its own enable flag.
            case 2:
                if (AuthUtils.check_Face(mcu)) {
                    Log.i(TAG, "Face auth success");
                    initFace();
                }
                if (AuthUtils.check_Car(mcu)) {
                    Log.i(TAG, "Car auth success");
                    initCar();
                }
                break;
        }
    }

    /**
     * True when any entry of strings occurs anywhere in the code, not only at its start.
     */
    private boolean contains(String tempCarNum) {
        for (String s : strings) {
            if (tempCarNum.contains(s))
                return true;
        }
        return false;
    }

    /**
     * A code must contain at least one of these characters to pass checkCarNum.
     */
    private final String[] strings = {"京", "津", "黑", "吉", "辽", "冀", "豫", "鲁", "晋", "陕", "蒙",
            "宁", "甘", "新", "青", "藏", "鄂", "皖", "苏", "沪", "浙", "闽", "湘", "赣", "川", "渝", "贵", "云",
            "粤", "桂", "琼", "港", "澳", "台"};

    /**
     * A code is accepted only when it is non-empty, at least 7 characters long, has no '*' and
     * contains one of the listed characters; for example a 6-character code or one with '*' is
     * rejected and logged.
     */
    private boolean checkCarNum(String tempCarNum) {
        if (TextUtils.isEmpty(tempCarNum)) {
            Log.w(TAG, "no car tempCarNum = " + tempCarNum);
            return false;
        } else if (tempCarNum.length() < 7) {
            Log.w(TAG, "car length error tempCarNum = " + tempCarNum);
            return false;
        } else if (tempCarNum.contains("*")) {
            Log.w(TAG, "car * error tempCarNum = " + tempCarNum);
            return false;
        } else if (!contains(tempCarNum)) {
            Log.w(TAG, "car contains error tempCarNum = " + tempCarNum);
            return false;
        }
        return true;
    }


    /**
     * Queue of frames waiting for plate recognition; the list object is also the lock for every
     * access to it.
     */
    private LinkedList<CarPrepareSaveEntity> carPrepareSaveList = new LinkedList<>();

    /**
     * Plate codes found in the last frame that had results, used to skip frames that repeat the
     * same set.
     */
    private LinkedList<String> carLastInfoList = new LinkedList<>();

    /**
     * Worker loop: while bSaveCar is true it takes queued frames, recognises plates, sends boxes,
     * raises alarms and starts uploads; it sleeps 300 ms when the queue is empty and never emits
     * items.
     */
    Observable<String> carObservable = Observable.create(new ObservableOnSubscribe<String>() {
        @Override
        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
            Log.i(TAG, "--> car subscribe");
            // Set inside the loop too, in case the subscription was started without a producer
            // having set it.
            processCar = true;
            while (bSaveCar) {
                try {
                    CarPrepareSaveEntity carPrepareSaveEntity;
                    synchronized (carPrepareSaveList) {
                        carPrepareSaveEntity = carPrepareSaveList.poll();
                    }
                    if (carPrepareSaveEntity == null) {
                        try {
                            Thread.sleep(300);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    byte[] data = carPrepareSaveEntity.getData();
                    List<DrawInfo> drawInfoList = new ArrayList<>();

                    // previewHeight is passed before previewWidth, in the argument order this Lpr
                    // call takes; a null result skips the frame without sending draw data, so old
                    // boxes stay.
                    Plate[] plates = Lpr.getInstance().plateRecognition(data, previewHeight, previewWidth, 0, 5);
                    if (plates == null) {
                        continue;
                    }

                    ArrayList<String> newCarList = new ArrayList<>();

                    PlateResultList plateResultList = new PlateResultList();

                    int iSimilarity = 0;

                    Log.i(TAG, "plates.length=" + plates.length);

                    String carNum = "";
                    // Each plate is kept only when its code passes the type length check and
                    // checkCarNum; the rest are skipped without a box.
                    for (Plate plate : plates) {
                        String plateType = "未知车牌";
                        // A type of -1 keeps the fallback label, which has no length rule, so only
                        // checkCarNum decides for it.
                        if (plate.getType() != -1) {
                            plateType = Lpr.PLATE_TYPE_MAPS[plate.getType()];
                        }
                        String tempCarNum = plate.getCode();
                        Log.i(TAG, "车牌：" + tempCarNum);
                        // 蓝牌需为7位，绿牌新能源需为8位
                        if ("蓝牌".equals(plateType)) {
                            if (tempCarNum.length() != 7)
                                continue;
                        } else if ("绿牌新能源".equals(plateType)) {
                            if (tempCarNum.length() != 8)
                                continue;
                        }
                        if (!checkCarNum(tempCarNum)) {
                            continue;
                        }

                        newCarList.add(tempCarNum);
                        Rect rect = new Rect();
                        rect.left = (int) plate.getX1();
                        rect.right = (int) plate.getX2();
                        rect.top = (int) plate.getY1();
                        rect.bottom = (int) plate.getY2();

                        DrawInfo drawInfo = new DrawInfo(carDrawHelper.adjustRect(rect), 1);
                        drawInfo.setName(tempCarNum);
                        drawInfoList.add(drawInfo);
                        // A PlateStruct is added only when the code differs from the previous kept
                        // one; for codes A, A, B the draw list has 3 entries and the result list
                        // 2.
                        if (!carNum.equals(tempCarNum)) {
                            PlateStruct plateStruct = new PlateStruct();

                            plateStruct.plateleft = (int) plate.getX1();
                            plateStruct.plateright = (int) plate.getX2();
                            plateStruct.platetop = (int) plate.getY1();
                            plateStruct.platebottom = (int) plate.getY2();
                            plateStruct.platerealty = plate.getConfidence();

                            // 字符置信度固定为80
                            for (int i = 0; i < tempCarNum.length(); ++i) {
                                plateStruct.letterealty[i] = 80;
                            }

                            plateResultList.m_resultlist.add(plateStruct);
                            carNum = tempCarNum;
                        }
                    }

                    // Boxes are sent before the repeat check below, so they refresh even for
                    // frames whose plates are then skipped.
                    BVHandlerUtils.sendMessage(handler, CAR_DRAW, drawInfoList);

                    // With no valid plate, the else branch clears carLastInfoList so the same
                    // plate can trigger again when it next appears.
                    if (newCarList.size() >= 1 && drawInfoList.size() >= 1) {
                        // Equal size plus mutual containsAll treats the lists as the same set in
                        // any order; for example [A, B] and [B, A] match and the frame is skipped.
                        if (newCarList.size() == carLastInfoList.size() &&
                                newCarList.containsAll(carLastInfoList) &&
                                carLastInfoList.containsAll(newCarList)) {
                            Log.w(TAG, "car num result 完全相同! continue");
                            continue;
                        }
                        // The last-seen list is replaced only once the frame differs, so alarms
                        // fire when the set of plates changes.
                        carLastInfoList.clear();
                        carLastInfoList.addAll(newCarList);

                        // The loop stops at the first registry entry found in the frame, so one
                        // frame raises at most one alarm and one targeted upload.
                        if (mpu.getMpuShareDate().isUseNewFaceInterface()) {
                            for (CarRegisterInfoV2 carRegisterInfoV2 : carRegisterInfoV2List) {
                                if (newCarList.contains(carRegisterInfoV2.getPlateNumber())) {
                                    Log.i(TAG, "target PlateNumber:" + carRegisterInfoV2.getPlateNumber());

                                    boolean bCarAlarmVibrate = AlarmTypeEntity.allowVibrate(mcu.getMcuShareDate().getAlarmTypeEntity().iCar);
                                    boolean bCarAlarmVoice = AlarmTypeEntity.allowVoice(mcu.getMcuShareDate().getAlarmTypeEntity().iCar);

                                    if (bCarAlarmVoice) {
                                        if (isChinese) {
                                            TTSManager.speak(mcu, "发现布控车辆" + carRegisterInfoV2.getPlateNumber());
                                        } else {
                                            TTSManager.speak(mcu, "Vehicle found:" + carRegisterInfoV2.getPlateNumber());
                                        }
                                    }

                                    if (bCarAlarmVibrate) {
                                        vibrator.vibrate(new long[]{100, 500}, -1);
                                    }
                                    // A registry match sets similarity to 100; with no match it
                                    // stays 0, which the upload-all path then sends.
                                    iSimilarity = 100;
                                    if (!localCarLicensePlateParam.bUploadAll) {
                                        try {
                                            uploadCarResult2(carPrepareSaveEntity.getData(), drawInfoList, plateResultList.m_resultlist);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.w(TAG, "car error:" + e.toString());
                                        }
                                    }
                                    break;
                                }
                            }
                        } else {
                            for (CarRegisterInfo carRegisterInfo : carRegisterInfoList) {
                                if (newCarList.contains(carRegisterInfo.getPlateNo())) {
                                    Log.i(TAG, "target PlateNo:" + carRegisterInfo.getPlateNo());

                                    boolean bCarAlarmVibrate = AlarmTypeEntity.allowVibrate(mcu.getMcuShareDate().getAlarmTypeEntity().iCar);
                                    boolean bCarAlarmVoice = AlarmTypeEntity.allowVoice(mcu.getMcuShareDate().getAlarmTypeEntity().iCar);
                                    if (bCarAlarmVoice) {
                                        if (isChinese) {
                                            TTSManager.speak(mcu, "发现布控车辆" + carRegisterInfo.getPlateNo());
                                        } else {
                                            TTSManager.speak(mcu, "Vehicle found:" + carRegisterInfo.getPlateNo());
                                        }
                                    }

                                    if (bCarAlarmVibrate) {
                                        vibrator.vibrate(new long[]{100, 500}, -1);
                                    }
                                    iSimilarity = 100;
                                    if (!localCarLicensePlateParam.bUploadAll) {
                                        try {
                                            uploadCarResult(carPrepareSaveEntity.getData(), newCarList, plateResultList.m_resultlist, iSimilarity);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.w(TAG, "car error:" + e.toString());
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // In upload-all mode every frame with a new plate set is uploaded, with or
                        // without a registry match, and the per-match uploads above are skipped.
                        if (localCarLicensePlateParam.bUploadAll) {
                            try {
                                if (mpu.getMpuShareDate().isUseNewFaceInterface()) {
                                    uploadCarResult2(carPrepareSaveEntity.getData(), drawInfoList, plateResultList.m_resultlist);
                                } else {
                                    uploadCarResult(carPrepareSaveEntity.getData(), newCarList, plateResultList.m_resultlist, iSimilarity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.w(TAG, "car error:" + e.toString());
                            }
                        }
                    } else {
                        carLastInfoList.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w(TAG, "car subscribe error:" + e.toString());
                }
            }
            // Reached only after bSaveCar turns false; clearing processCar lets the next queued
            // frame start a new worker.
            processCar = false;
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());


    /**
     * The observable never emits, so every callback here is empty; it exists only to subscribe and
     * start the worker.
     */
    Observer<String> carObserver = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(String temp) {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Taken from shared settings in init; the click handler flips its bEnable and the frame paths
     * read its mode and upload flags.
     */
    private LocalCarLicensePlateParam localCarLicensePlateParam;

    /**
     * Reused copy buffer for automatically queued camera frames; see previewDetectCallback.
     */
    private byte[] newData = null;

    /**
     * Overlay set by setFaceAndCarRectView; it may be null until then, which is why each draw
     * checks it.
     */
    private FaceRectView carRectView;

    /**
     * Manual counterpart of the carObservable loop for one frame: the same plate filtering and
     * alarm logic, but no repeat check, no box drawing, and a toast when nothing valid is found.
     */
    private void manualCarNumProgress(byte[] newData) {

        try {
            // A null or empty frame, for example before any preview frame has arrived, returns
            // without feedback.
            if (newData == null || newData.length == 0) {
                return;
            }

            List<DrawInfo> drawInfoList = new ArrayList<>();
            Plate[] plates = Lpr.getInstance().plateRecognition(newData, previewHeight, previewWidth, 0, 5);
            if (plates == null) {
                return;
            }

            ArrayList<String> newCarList = new ArrayList<>();

            PlateResultList plateResultList = new PlateResultList();

            String carNum = "";
            for (Plate plate : plates) {
                String plateType = "未知车牌";
                if (plate.getType() != -1) {
                    plateType = Lpr.PLATE_TYPE_MAPS[plate.getType()];
                }
                String tempCarNum = plate.getCode();
                Log.i(TAG, "车牌：" + tempCarNum);
                // 蓝牌需为7位，绿牌新能源需为8位
                if ("蓝牌".equals(plateType)) {
                    if (tempCarNum.length() != 7)
                        continue;
                } else if ("绿牌新能源".equals(plateType)) {
                    if (tempCarNum.length() != 8)
                        continue;
                }
                if (!checkCarNum(tempCarNum)) {
                    continue;
                }
                newCarList.add(tempCarNum);
                Rect rect = new Rect();
                rect.left = (int) plate.getX1();
                rect.right = (int) plate.getX2();
                rect.top = (int) plate.getY1();
                rect.bottom = (int) plate.getY2();

                DrawInfo drawInfo = new DrawInfo(carDrawHelper.adjustRect(rect), 1);
                drawInfo.setName(tempCarNum);
                drawInfoList.add(drawInfo);

                if (!carNum.equals(tempCarNum)) {
                    PlateStruct plateStruct = new PlateStruct();

                    plateStruct.plateleft = (int) plate.getX1();
                    plateStruct.plateright = (int) plate.getX2();
                    plateStruct.platetop = (int) plate.getY1();
                    plateStruct.platebottom = (int) plate.getY2();
                    plateStruct.platerealty = plate.getConfidence();

                    for (int i = 0; i < tempCarNum.length(); ++i) {
                        plateStruct.letterealty[i] = 80;
                    }

                    plateResultList.m_resultlist.add(plateStruct);
                    carNum = tempCarNum;
                }
            }
            Log.d(TAG, "result:" + plateResultList.getCarnum());
            Log.i(TAG, "result2:" + gson.toJson(plateResultList));

            // A failed result check shows the no-plate toast instead of raising alarms.
            if (plateResultList.getResult()) {

                int iSimilarity = 0;
                if (mpu.getMpuShareDate().isUseNewFaceInterface()) {
                    for (CarRegisterInfoV2 carRegisterInfoV2 : carRegisterInfoV2List) {
                        if (newCarList.contains(carRegisterInfoV2.getPlateNumber())) {
                            Log.i(TAG, "target getPlateNumber:" + carRegisterInfoV2.getPlateNumber());

                            boolean bCarAlarmVibrate = AlarmTypeEntity.allowVibrate(mcu.getMcuShareDate().getAlarmTypeEntity().iCar);
                            boolean bCarAlarmVoice = AlarmTypeEntity.allowVoice(mcu.getMcuShareDate().getAlarmTypeEntity().iCar);

                            if (bCarAlarmVoice) {
                                if (isChinese) {
                                    TTSManager.speak(mcu, "发现布控车辆" + carRegisterInfoV2.getPlateNumber());
                                } else {
                                    TTSManager.speak(mcu, "Vehicle found:" + carRegisterInfoV2.getPlateNumber());
                                }
                            }
                            if (bCarAlarmVibrate) {
                                vibrator.vibrate(new long[]{100, 500}, -1);
                            }
                            // As in the automatic path, the first registry match sets similarity
                            // 100, alarms once and stops.
                            iSimilarity = 100;
                            if (!localCarLicensePlateParam.bUploadAll) {
                                try {
                                    uploadCarResult2(newData, drawInfoList, plateResultList.m_resultlist);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.w(TAG, "car error:" + e.toString());
                                }
                            }
                            break;
                        }
                    }
                } else {
                    for (CarRegisterInfo carRegisterInfo : carRegisterInfoList) {
                        if (newCarList.contains(carRegisterInfo.getPlateNo())) {
                            Log.i(TAG, "target PlateNo:" + carRegisterInfo.getPlateNo());

                            boolean bCarAlarmVibrate = AlarmTypeEntity.allowVibrate(mcu.getMcuShareDate().getAlarmTypeEntity().iCar);
                            boolean bCarAlarmVoice = AlarmTypeEntity.allowVoice(mcu.getMcuShareDate().getAlarmTypeEntity().iCar);

                            if (bCarAlarmVoice) {
                                if (isChinese) {
                                    TTSManager.speak(mcu, "发现布控车辆" + carRegisterInfo.getPlateNo());
                                } else {
                                    TTSManager.speak(mcu, "Vehicle found:" + carRegisterInfo.getPlateNo());
                                }
                            }
                            if (bCarAlarmVibrate) {
                                vibrator.vibrate(new long[]{100, 500}, -1);
                            }
                            iSimilarity = 100;
                            if (!localCarLicensePlateParam.bUploadAll) {
                                try {
                                    uploadCarResult(newData, newCarList, plateResultList.m_resultlist, iSimilarity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.w(TAG, "car error:" + e.toString());
                                }
                            }
                            break;
                        }
                    }
                }
                // In upload-all mode the frame is uploaded even without a registry match, with
                // similarity 0 in the legacy path.
                if (localCarLicensePlateParam.bUploadAll) {
                    if (mpu.getMpuShareDate().isUseNewFaceInterface()) {
                        uploadCarResult2(newData, drawInfoList, plateResultList.m_resultlist);
                    } else {
                        uploadCarResult(newData, newCarList, plateResultList.m_resultlist, iSimilarity);
                    }
                }
            } else {
                BVHandlerUtils.sendMessage(handler, HANDLER_TOAST, mcu.getString(R.string.CarLicensePlateNoCarInfo));
                Log.e(TAG, "car num check fail!");
            }
        } catch (Exception e) {
            Log.w(TAG, "manualCarNumProgress error:" + e.toString());
        }
    }

    /**
     * Legacy upload on a new thread: saves the NV21 frame as a JPEG, optionally rotates it, and
     * when bUpload is on posts the file and then a JSON record listing every plate with the given
     * similarity.
     */
    private void uploadCarResult(final byte[] data, final ArrayList<String> newCarList, final ArrayList<PlateStruct> plateResultList, final int iSimilarity) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Time in seconds in the file name, so file names are unique only per device and
                // second.
                final String time = BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss");
                final String fileName = "PU_"
                        + mcu.getMcuShareDate().getDeviceID().toUpperCase() +
                        "_00_"
                        + time
                        + "_car_full" + ".jpg";
                Log.d(TAG, "save car full photo=" + fileName);
                final String path = MCUPath.MPU_PATH_CAR_COMPARISON + File.separator + fileName;
                try {
                    // The frame is read as NV21 at the current preview size; a buffer whose length
                    // does not fit that size makes this step throw, and the thread logs it and
                    // returns.
                    YuvImage image = new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null);
                    File file = new File(path);
                    FileOutputStream fileStream = new FileOutputStream(file);
                    image.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 50, fileStream);
                    fileStream.close();
                    //旋转
                    if (FaceHelper.getFullPhotoRotationAngle() != -1) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        bitmap = com.mivibex.libbvface.common.Utils.rotateBitmap(bitmap, FaceHelper.getFullPhotoRotationAngle());
                        fileStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
                        fileStream.close();
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "uploadCarResult error:" + e.toString());
                    return;
                }
                // A failed save above ends the thread, so no upload runs.
                if (localCarLicensePlateParam.bUpload) {
                    String parentRes = FaceHttpUtils.postFile(FaceHttpUtils.POST_FILE_URL, fileName, path);
                    Log.i(TAG, "post car parentRes:" + parentRes);

                    final PostResultEntity postResultEntity;
                    try {
                        // A body that does not parse is logged and ends the thread before the info
                        // record is sent.
                        postResultEntity = gson.fromJson(parentRes, PostResultEntity.class);
                    } catch (Exception e) {
                        Log.e(TAG, "post car parentRes parse error:" + e.toString());
                        return;
                    }
                    // Only a response with code 1024 and a non-null body counts as success; any
                    // other result posts no info record.
                    if (postResultEntity != null && postResultEntity.code == 1024 && postResultEntity.response != null) {
                        BVHandlerUtils.sendMessage(handler, HANDLER_TOAST, mcu.getString(R.string.CarLicensePlateUploadFullSuccess) + " ID:" + postResultEntity.response.ID);
                        Log.i(TAG, "上传车牌全景成功ID:" + postResultEntity.response.ID);
                        PostFileInfoEntity postFileInfoEntity = new PostFileInfoEntity();
                        // The stored file is referenced by the fixed prefix plus the returned ID,
                        // with its MD5 and size read back from the saved file.
                        postFileInfoEntity.StoragePath = FaceHttpUtils.FILE_INFO_STORAGE_PATH_HEAD + postResultEntity.response.ID;
                        postFileInfoEntity.FileHash = FileUtils.getMD5(path);
                        postFileInfoEntity.FileSize = new File(path).length();
                        postFileInfoEntity.FileType = "jpg";

                        postFileInfoEntity.Width = previewWidth;
                        postFileInfoEntity.Height = previewHeight;
                        postFileInfoEntity.InfoKind = 1;
                        postFileInfoEntity.EventSort = 16;
                        postFileInfoEntity.ShotTime = BVTimeUtils.localToUTC(BVTimeUtils.getCurrentTime("yyyy-MM-dd_HH:mm:ss"), "yyyy-MM-dd_HH:mm:ss", "yyyy-MM-dd_HH:mm:ss");
                        postFileInfoEntity.ShotPlaceFullAddress = !TextUtils.isEmpty(mpu.getAddrStrFromGPS()) ? mpu.getAddrStrFromGPS() : "";

                        if (mpu.getGPSData() != null) {
                            // Integer GPS values are divided by 1E07; for example 312345678
                            // becomes 31.2345678.
                            postFileInfoEntity.ShotPlaceLongitude = mpu.getGPSData().iLongitude / 1E07;
                            postFileInfoEntity.ShotPlaceLatitude = mpu.getGPSData().iLatitude / 1E07;
                        } else {
                            postFileInfoEntity.ShotPlaceLatitude = 0;
                            postFileInfoEntity.ShotPlaceLongitude = 0;
                        }

                        postFileInfoEntity.DeviceID = "UA_" + mcu.getMcuShareDate().getDeviceID().toUpperCase();
                        postFileInfoEntity.DeviceName = Build.MODEL;
                        postFileInfoEntity.CollectorName = (mcu.getServerParam() != null && !TextUtils.isEmpty(mcu.getServerParam().szUserName)) ? mcu.getServerParam().szUserName : "";
                        postFileInfoEntity.CollectorIDType = "111";
                        postFileInfoEntity.CollectorIDNumber = "";

                        ArrayList<PostFileMotorVehicleListEntity> postFileMotorVehicleListEntityList = new ArrayList<>();
                        // Each plate code found in the frame becomes one vehicle entry, all with
                        // the same similarity value.
                        for (int i = 0; i < newCarList.size(); i++) {
                            String targetPlateNO = newCarList.get(i);
                            PostFileMotorVehicleListEntity postFileMotorVehicleListEntity = new PostFileMotorVehicleListEntity();
                            postFileMotorVehicleListEntity.PlateNo = targetPlateNO;

                            postFileMotorVehicleListEntity.PlateColor = 5;
                            postFileMotorVehicleListEntity.PlateReliability = iSimilarity;

                            postFileMotorVehicleListEntity.PlateCharReliability = "";
                            postFileMotorVehicleListEntityList.add(postFileMotorVehicleListEntity);
                        }
                        postFileInfoEntity.MotorVehicleList = postFileMotorVehicleListEntityList;
                        String createNewRegisterData = gson.toJson(postFileInfoEntity);

                        String fileInfoRes = FaceHttpUtils.postJson(FaceHttpUtils.POST_FILE_INFO_URL, createNewRegisterData);
                        Log.i(TAG, "create car fileInfoRes:" + fileInfoRes);
                    }
                }
            }
        }).start();
    }

    /**
     * New-interface upload on a new thread: saves the full frame, and when bUpload is on builds
     * one request with the full image and a cropped sub-image for each distinct plate, then posts
     * it as JSON.
     */
    private void uploadCarResult2(final byte[] data, final List<DrawInfo> drawInfoList, final ArrayList<PlateStruct> plateResultList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 保存路径
                final String time = BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss");
                String deviceId = mcu.getMcuShareDate().getDeviceID().toUpperCase();
                final String fileName = "PU_" + deviceId +"_00_" + time + "_car_full" + ".jpg";
                final String path = MCUPath.MPU_PATH_CAR_COMPARISON + File.separator + fileName;

                Log.d(TAG, "save car full photo=" + fileName);

                try {
                    // 获取到YUV的data 数据，按照nv21 格式，压缩成jpg格式
                    int format = ImageFormat.NV21;
                    YuvImage image = new YuvImage(data, format, previewWidth, previewHeight, null); // 将buff中的yuv数据生成jpg图像
                    File file = new File(path);
                    FileOutputStream fileStream = new FileOutputStream(file);
                    image.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 50, fileStream); // 将图像保存为jpg文件
                    fileStream.close();
                    if (FaceHelper.getFullPhotoRotationAngle() != -1) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        bitmap = com.mivibex.libbvface.common.Utils.rotateBitmap(bitmap, FaceHelper.getFullPhotoRotationAngle());
                        fileStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
                        fileStream.close();
                        bitmap.recycle();
                    }
                    // Without bUpload only the full photo is kept on disk; no sub-images are cut.
                    if (localCarLicensePlateParam.bUpload) {
                        // 实例化车牌上传参数
                        PostVehicleRecognitionResultEntity postEntity = new PostVehicleRecognitionResultEntity();
                        postEntity.collector_name = (mcu.getServerParam() != null && !TextUtils.isEmpty(mcu.getServerParam().szUserName)) ? mcu.getServerParam().szUserName : "";
                        postEntity.collector_id_type = "111";
                        postEntity.device_id = "UA_" + mcu.getMcuShareDate().getDeviceID().toUpperCase();
                        postEntity.device_name = Build.MODEL;
                        postEntity.event_category = 16;
                        postEntity.image_data = Base64.encodeToString(FileUtils.readBinaryFile(path), Base64.NO_WRAP);
                        // info_kind is 0 by default, 1 in automatic mode and 2 in manual mode;
                        // with both modes on, manual wins because it is checked last.
                        postEntity.info_kind = 0;
                        // 如果自动抓拍为true
                        if (VideoPreviewFaceCarHelper.this.localCarLicensePlateParam.bAutoMode) {
                            postEntity.info_kind = 1;
                        }
                        // 如果手动抓拍为true
                        if (VideoPreviewFaceCarHelper.this.localCarLicensePlateParam.bManualMode) {
                            postEntity.info_kind = 2;
                        }
                        postEntity.shot_place_full_address = !TextUtils.isEmpty(mpu.getAddrStrFromGPS()) ? mpu.getAddrStrFromGPS() : "";
                        if (mpu.getGPSData() != null) {
                            postEntity.shot_place_height = mpu.getGPSData().iHeight * 1.0;
                            postEntity.shot_place_latitude = mpu.getGPSData().iLatitude / 1E07;
                            postEntity.shot_place_longitude = mpu.getGPSData().iLongitude / 1E07;
                            postEntity.shot_place_speed = mpu.getGPSData().iSpeed * 1.0;
                        } else {
                            postEntity.shot_place_height = 0.0;
                            postEntity.shot_place_latitude = 0.0;
                            postEntity.shot_place_longitude = 0.0;
                            postEntity.shot_place_speed = 0.0;
                        }
                        // 时间戳，1970年1月1号到现在的秒数
                        postEntity.shot_time = System.currentTimeMillis() / 1000;
                        postEntity.sub_image_list = new ArrayList<>();
                        // A size mismatch is only logged; the loop below skips a code repeated
                        // back to back, which has no PlateStruct of its own.
                        if (drawInfoList.size() != plateResultList.size()) {
                            Log.e(TAG, "drawInfoList.size() != plateStructs.size()");
                        }
                        // lastPlateName skips a code repeated back to back, matching how
                        // PlateStruct entries were added, so plateIndex steps through
                        // plateResultList in step with the kept draw entries.
                        String lastPlateName = "";
                        int plateIndex = 0;
                        for (int i = 0; i < drawInfoList.size(); i++) {
                            DrawInfo drawInfo = drawInfoList.get(i);
                            if (drawInfo == null || lastPlateName.equals(drawInfo.getName()))
                                continue;
                            lastPlateName = drawInfo.getName();
                            final PlateStruct plateStruct = plateResultList.get(plateIndex++);
                            if (plateStruct == null)
                                continue;
                            //设置子图信息
                            PostVehicleRecognitionResultEntity.SubImageInfo subImageInfo = new PostVehicleRecognitionResultEntity.SubImageInfo();

                            subImageInfo.plate_number = drawInfo.getName();

                            // The sub-image name uses the draw-list index i, so skipped duplicates
                            // leave gaps in the numbering.
                            final String subFileName = "PU_"
                                    + deviceId +
                                    "_00_"
                                    + time
                                    + "_car_" + i + ".jpg";
                            final String subPath = MCUPath.MPU_PATH_CAR_COMPARISON + File.separator + subFileName;
                            File subFile = new File(subPath);
                            FileOutputStream subFileStream = new FileOutputStream(subFile);
                            Rect rect = drawInfoList.get(i).getRect();
                            Log.d(TAG, "result rect: " + rect.left + ", " + rect.top + ", " + rect.right + ", " + rect.bottom);
                            Log.d(TAG, "plate struct rect: " + plateStruct.plateleft + ", " + plateStruct.platetop + ", " + plateStruct.plateright + ", " + plateStruct.platebottom);

                            // The crop uses the frame coordinates kept in PlateStruct. drawInfo's
                            // rect was mapped to view space by adjustRect and is only logged
                            // above. Each sub-image pairs a draw entry with the next
                            // PlateStruct in order.
                            try {
                                image.compressToJpeg(new Rect(plateStruct.plateleft, plateStruct.platetop, plateStruct.plateright, plateStruct.platebottom), 50, subFileStream); // 将剪切好的图像保存为jpg文件
                            } finally {
                                subFileStream.close();
                            }
                            if (FaceHelper.getFullPhotoRotationAngle() != -1) {
                                Bitmap bitmap = BitmapFactory.decodeFile(subFile.getAbsolutePath());
                                bitmap = com.mivibex.libbvface.common.Utils.rotateBitmap(bitmap, FaceHelper.getFullPhotoRotationAngle());
                                subFileStream = new FileOutputStream(subFile);
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, subFileStream);
                                } finally {
                                    subFileStream.close();
                                }
                                bitmap.recycle();
                            }
                            // Each sub-image is read back from disk after the optional rotation,
                            // so the encoded data matches the saved file.
                            subImageInfo.sub_image_data = Base64.encodeToString(FileUtils.readBinaryFile(subPath), Base64.NO_WRAP);
                            subImageInfo.plate_reliability = (int) plateStruct.platerealty;
                            // The text starts with the first character and letterealty[0], then
                            // adds each further byte of the code's default-charset encoding from
                            // index 3 with letterealty[j - 2]; for a 7-character code whose first
                            // character takes three bytes, data has 9 bytes and j = 3..8 uses
                            // letterealty[1..6].
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(drawInfo.getName().charAt(0));
                            stringBuilder.append("-");
                            stringBuilder.append((int) plateStruct.letterealty[0]);
                            byte[] data = subImageInfo.plate_number.getBytes();
                            Log.d(TAG, "data length:" + data.length + ", string length:" + drawInfo.getName().length());
                            for (int j = 3; j < data.length; j++) {
                                stringBuilder.append(",");
                                stringBuilder.append((char) data[j]);
                                stringBuilder.append("-");
                                stringBuilder.append((int) plateStruct.letterealty[j - 2]);
                            }
                            Log.d(TAG, "Plate char reliability:" + stringBuilder.toString());
                            subImageInfo.plate_char_reliability = stringBuilder.toString();

                            postEntity.sub_image_list.add(subImageInfo);
                        }

                        String jsonData = gson.toJson(postEntity);
                        String results = FaceHttpUtils.postJson(FaceHttpUtils.NEW_API_BVALG_POST_VEHICLE_RECOGNITION_RESULT, jsonData);
                        Log.d(TAG, "Post vehicle recognition result:" + results);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "upload plate result error:" + e.toString());
                }
            }
        }).start();
    }

    /**
     * Sets the app ID and SDK key to fixed strings and the activation key from the stored face
     * parameters; initFace calls it before activating the face SDK.
     */
    public static void setFaceActiveInfo() {
        // 设置 SDK 信息
        FaceHelper.setSzAppID("YOUR_APP_ID");
        FaceHelper.setSzSdkKey("YOUR_SDK_KEY");
        FaceHelper.setSzActiveKey(FaceHelper.getLocalFaceParam().szActiveKey);
    }

    /**
     * Deletes the face cache folders under every available storage; if no storage is found it logs
     * and returns without deleting anything.
     */
    private void clearAllFaceCache() {
        List<StorageInfo> list = MCUPath.listAvailableStorage(mcu);
        if (list.isEmpty()) {
            Log.e(TAG, "can't find available storage");
            return;
        }
        for (StorageInfo info : list) {
            // Two folders are removed per storage, one under MPU and one under the app's Android
            // data folder; each result is only logged.
            File faceFolder = new File(info.getPath(), "MPU/Storage/Face");
            boolean ret = Utils.deleteFile(faceFolder);
            Log.d(TAG, "Delete Face Dir: " + faceFolder.getAbsolutePath() + ", ret: " + ret);

            File faceAndroidFolder = new File(info.getPath(), "Android/data/com.mivibex.mpu/Storage/Face");
            ret = Utils.deleteFile(faceAndroidFolder);
            Log.d(TAG, "Delete Face Dir: " + faceAndroidFolder.getAbsolutePath() + ", ret: " + ret);
        }
    }

    /**
     * Handler message code for a list of plate boxes to draw.
     */
    private static final int CAR_DRAW = 3;

    /**
     * Handler message code for a toast; the face state callback also sends the literal 4, which
     * equals this value.
     */
    private final static int HANDLER_TOAST = 4;

    /**
     * Always returns true, so the guard at the top of the init, uninit and view methods never
     * returns early.
     */
    public static boolean showFaceAndCar() {
        return true;
    }
}
