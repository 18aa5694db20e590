/*
 * Runs face detection and recognition on NV21 camera preview frames and saves and uploads the
 * matched faces. Static setters and loadFaceConfig fill the shared FaceConfig, and
 * activeAndInitFace then activates and initializes one static face engine on a background thread
 * and loads the registered faces. In auto mode, previewFrameProcess copies every fifteenth frame
 * that holds faces into a queue, and an RxJava loop on an io thread drains it: it extracts
 * features, compares them with the registered set (a list for version 1, adapter maps for version
 * 2) and records each handled face id so later frames skip it. Manual mode compares every face of
 * one frame at once. Matches go to the static callback and to compareFaceSuccess or
 * compareFaceSuccessV2, which save JPEGs and upload them on new threads; unInit stops the loop and
 * releases the engine.
 */
package com.mivibex.libbvface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.arcsoft.face.ActiveFileInfo;
import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.FaceSimilar;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.arcsoft.face.enums.DeviceIdPriority;
import com.arcsoft.face.enums.ExtractType;
import com.arcsoft.face.model.ActiveDeviceInfo;
import com.arcsoft.face.util.ImageUtils;
import com.google.gson.Gson;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.libbvface.common.FaceDefine;
import com.mivibex.libbvface.common.FaceManager;
import com.mivibex.libbvface.common.FaceSharedTools;
import com.mivibex.libbvface.common.FaceStateEntity;
import com.mivibex.libbvface.common.FaceStateType;
import com.mivibex.libbvface.common.Utils;
import com.mivibex.libbvface.entity.DrawInfo;
import com.mivibex.libbvface.entity.FacePrepareSaveEntity;
import com.mivibex.libbvface.entity.FaceRegisterInfo;
import com.mivibex.libbvface.entity.FaceRegisterInfoV2;
import com.mivibex.libbvface.entity.FeatureInfo;
import com.mivibex.libbvface.entity.LocalFaceParam;
import com.mivibex.libbvface.entity.LocalFaceRegisterInfo;
import com.mivibex.libbvface.entity.PostFaceRecognitionResultEntity;
import com.mivibex.libbvface.entity.PostFileInfoEntity;
import com.mivibex.libbvface.entity.PostFileRecognitionInfoEntity;
import com.mivibex.libbvface.entity.PostFileSubInfoEntity;
import com.mivibex.libbvface.entity.PostResultEntity;
import com.mivibex.libbvface.entity.ServerConfigResultEntity;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.libbvface.sqlite.FaceDBHelper;
import com.mivibex.libbvface.sqlite.FaceDBTools;
import com.mivibex.libbvface.util.DrawHelper;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.libbvface.util.FaceServer;
import com.mivibex.libbvface.view.FaceRectView;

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
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Most of the working state is static: the engine, the callback, the preview size, the version and
 * the result maps. Every FaceHelper instance therefore shares them, and unInit on any instance
 * affects all of them. The per-instance state is the queue, the dedupe maps, the DrawHelper and
 * the overlay view.
 */
public class FaceHelper {

    private static final String TAG = "FaceHelper";
    /**
     * Chooses the storage scheme. Value 1 uses the FaceServer list and value 2 uses the
     * FaceDBAdapter maps. With any other value, comparisons are skipped and the containment checks
     * return false. It is written through this.version in activeAndInitFace.
     */
    private static int version;

    private Context context;
    private FaceDBHelper dbHelper;
    private FaceDBAdapter faceAdapter;

    private Gson gson = new Gson();
    private static FaceEngine faceEngine;
    /**
     * Stays -1 until the activation thread calls init, and then holds the init result. unInit
     * calls the engine's unInit only when this equals MOK, and afterwards stores that call's
     * result here.
     */
    private int faceInitCode = -1;
    /**
     * Stored as the value in facePrepareSaveMap; the code in this file only tests whether a key is
     * present.
     */
    private final int faceCompareIndex = 3;
    private LocalFaceParam localFaceParam;
    private FaceRectView faceRectView;
    private static IFaceStateCallBack iFaceStateCallBack;
    private static int previewSizeWidth;
    private static int previewSizeHeight;
    /**
     * The consumer loop runs while this is true. The activation thread sets it to true after
     * calling init, and unInit sets it to false. It is volatile so that the io thread sees the
     * change.
     */
    private volatile boolean bSaveFace = false;
    private FaceDBTools faceDBTools;

    /**
     * This orientation priority is passed to faceEngine.init, so setASF_OP has an effect only when
     * it is called before the activation thread reaches init.
     */
    private static DetectFaceOrientPriority ASF_OP = DetectFaceOrientPriority.ASF_OP_ALL_OUT;

    /**
     * Guards against a second activation. It is set as soon as the activation thread starts,
     * whatever that thread later does, and unInit leaves it set.
     */
    private static boolean alreadyActive = false;
    private static String szActiveKey = "";
    private static String szOfflinePath = "";
    private static String szAppID = "";
    private static String szSdkKey = "";
    /**
     * Bound to the main looper, so callbacks posted from the activation thread run on the UI
     * thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The activation result. It is MOK when an activation file already exists; otherwise it holds
     * the activeOnline return code, which is also reported in the init-failure callback.
     */
    private static int iActiveCode = -1;
    public static Hashtable<Integer, String> mThermalCamFaceInfoMap = new Hashtable<>();
    /**
     * Filled by the version 1 auto path with the register info matched for each engine face id.
     * unInit clears it.
     */
    public static Hashtable<Integer, FaceRegisterInfo> targetFaceMap = new Hashtable<>();
    /**
     * Filled by the version 2 auto path with the matched FeatureInfo for each face id;
     * containsFaceRegisterInfo reads it in version 2.
     */
    public static Hashtable<Integer, FeatureInfo> targetFaceMapV2 = new Hashtable<>();
    /**
     * Filled when a version 2 face matches only a local register entry and none of the feature
     * map.
     */
    public static Hashtable<Integer, LocalFaceRegisterInfo> localFaceMapV2 = new Hashtable<>();
    /**
     * Hands frames from the preview thread (producer) to the io thread (consumer). Both sides
     * synchronize on the list itself around add and poll.
     */
    private LinkedList<FacePrepareSaveEntity> facePrepareSaveList = new LinkedList<>();
    /**
     * Holds the face ids that are already handled, whether matched or saved by save-all. The
     * consumer skips any face id found here, so a tracked face is compared only until it first
     * matches. Nothing in this file clears it.
     */
    private Hashtable<Integer, Integer> facePrepareSaveMap = new Hashtable<>();
    /**
     * Holds the face ids that are already uploaded or matched. Key and value are both the face id,
     * so the value-based contains check in the upload-all branch sees the same ids as containsKey
     * would.
     */
    private Hashtable<Integer, Integer> faceAllUploadAlreadyMap = new Hashtable<>();
    private DrawHelper drawHelper;

    /**
     * Set to true before subscribing, so a later frame does not start a second consumer loop while
     * one is running. The loop sets it back to false when bSaveFace turns false.
     */
    private volatile boolean processFace = false;
    /**
     * A counter of frames that have faces while upload or compare is on. It starts at 1 and is
     * incremented before the modulo test. After 15 such frames it reaches 16, that frame is queued
     * and the counter returns to 1, so one frame in fifteen is queued.
     */
    private int currentFps = 1;

    /**
     * Used only when no activation file is found; an empty key stops the activation thread before
     * init.
     */
    public static void setSzActiveKey(String szActiveKey) {
        FaceHelper.szActiveKey = szActiveKey;
    }

    public static void setSzOfflinePath(String szOfflinePath) {
        FaceHelper.szOfflinePath = szOfflinePath;
    }

    public static void setFaceStateCallBack(IFaceStateCallBack iFaceStateCallBack) {
        FaceHelper.iFaceStateCallBack = iFaceStateCallBack;
    }

    /**
     * The directory where compareFaceSuccess and compareFaceSuccessV2 write the full-frame JPEG
     * and read the head picture back.
     */
    public static void setFaceComparisonPath(String szFaceComparisonPath) {
        FaceConfig.szFaceComparisonPath = szFaceComparisonPath;
    }

    public static void setFaceSpecimenPath(String szFaceSpecimenPath) {
        FaceConfig.szFaceSpecimenPath = szFaceSpecimenPath;
    }

    /**
     * Part of the upload file names and, with the app type prefix, of the DeviceID fields sent to
     * the server.
     */
    public static void setDeviceID(String szDeviceID) {
        FaceConfig.szDeviceID = szDeviceID;
    }

    public static void setUserName(String szUserName) {
        FaceConfig.szUserName = szUserName;
    }

    public static void setAppTypePrefix(String szAppTypePrefix) {
        FaceConfig.szAppTypePrefix = szAppTypePrefix;
    }

    /**
     * Stored as-is and copied into each upload. Altitude is stored here, but the upload paths in
     * this file do not send it.
     */
    public static void setGpsData(double dLongitude, double dLatitude, double dAltitude, double dSpeed) {
        FaceConfig.dLongitude = dLongitude;
        FaceConfig.dLatitude = dLatitude;
        FaceConfig.dAltitude = dAltitude;
        FaceConfig.dSpeed = dSpeed;
    }

    public static void setGpsAddress(String szGpsAddress) {
        FaceConfig.szGpsAddress = szGpsAddress;
    }

    /**
     * Applied to the saved full-frame JPEG; the value -1 turns rotation off.
     */
    public static void setFullPhotoRotationAngle(int iFullPhotoRotationAngle) {
        FaceConfig.iFullPhotoRotationAngle = iFullPhotoRotationAngle;
    }

    public static void setRegisterTakePhotoRotationAngle(int iRegisterTakePhotoRotationAngle) {
        FaceConfig.iRegisterTakePhotoRotationAngle = iRegisterTakePhotoRotationAngle;
    }

    /**
     * Stored in FaceConfig and read back through the getters below; the drawing code in this file
     * does not read it.
     */
    public static void setDrawTopBottomCoordinateCorrection(int iDrawTopCoordinateCorrection, int iDrawBottomCoordinateCorrection) {
        FaceConfig.iDrawTopCoordinateCorrection = iDrawTopCoordinateCorrection;
        FaceConfig.iDrawBottomCoordinateCorrection = iDrawBottomCoordinateCorrection;
    }

    public static void setDefaultFaceParam(LocalFaceParam mDefaultFaceParam) {
        FaceConfig.mDefaultFaceParam = mDefaultFaceParam;
    }

    /**
     * Persists the current FaceConfig values through its singleton, using the given context.
     */
    public static void saveFaceConfig(Context context) {
        FaceConfig.getInstance().saveFaceParam(context);
    }

    public static void setSzAppID(String szAppID) {
        FaceHelper.szAppID = szAppID;
    }

    public static void setSzSdkKey(String szSdkKey) {
        FaceHelper.szSdkKey = szSdkKey;
    }

    public static void setASF_OP(DetectFaceOrientPriority ASF_OP) {
        FaceHelper.ASF_OP = ASF_OP;
    }

    /**
     * Loads the saved parameters and points FaceHttpUtils at their upload host and port before the
     * thread starts, so the config request below goes to that host. The server threshold may then
     * replace fServerFaceSimilar later; frames compared in the meantime use the loaded value.
     */
    public static void loadFaceConfig(Context context) {
        FaceConfig.getInstance().loadFaceParam(context);
        FaceHttpUtils.updateData(FaceHelper.getLocalFaceParam().szUploadIP, FaceHelper.getLocalFaceParam().szUploadPort);
        Log.i(TAG, "fServerFaceSimilar=" + FaceConfig.fServerFaceSimilar);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing response body, a null ConfigList or a bad number throws inside
                    // this try, is only logged, and leaves the threshold as it was loaded.
                    String szServerConfig = FaceHttpUtils.get(FaceHttpUtils.POST_QUERY_SERVER_CONFIG);
                    Log.i(TAG, "server config res:" + szServerConfig);
                    if (!TextUtils.isEmpty(szServerConfig)) {
                        ServerConfigResultEntity entity = new Gson().fromJson(szServerConfig, ServerConfigResultEntity.class);
                        for (ServerConfigResultEntity.ServerConfigList config : entity.response.ConfigList) {
                            // Only the first FaceSimilarLimit entry is used, because the loop
                            // breaks after it. The value is stored both in memory and in shared
                            // preferences.
                            if (config.ConfigKey.equals("FaceSimilarLimit")) {
                                FaceConfig.fServerFaceSimilar = Float.parseFloat(config.ConfigValue);
                                Log.i(TAG, "FaceSimilarLimit:" + FaceConfig.fServerFaceSimilar);
                                FaceSharedTools tools = new FaceSharedTools(context);
                                // Stored as a whole percentage: a ConfigValue of "0.75" gives
                                // 0.75f, and 0.75 × 100 gives 75 after the int cast.
                                tools.setShareInt("bv.face.compare.value", (int) (FaceConfig.fServerFaceSimilar * 100));
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Get face server config error:" + e.toString());
                }
            }
        }).start();
    }


    /**
     * Returns early when activation already started, when both the app ID and the SDK key are
     * empty, or when face checking is off. Only the last two leave alreadyActive unset, so a later
     * call can still activate. The heavy work (activation, init, loading registered faces) runs on
     * a new thread, so this method returns before the engine is ready.
     */
    public void activeAndInitFace(Context context, int version) {

        Log.i(TAG, "activeAndInitFace");
        if (alreadyActive) {
            return;
        }
        // Returns only when both values are empty; a single empty value lets activation continue.
        if (TextUtils.isEmpty(szAppID) && TextUtils.isEmpty(szSdkKey)) {
            Log.i(TAG, "appID or sdkKey si null");
            return;
        }

        localFaceParam = FaceConfig.mLocalFaceParam;
        // Sets the static version through the instance, so every FaceHelper and the static
        // contains methods see it.
        this.version = version;

        if (!localFaceParam.bFaceCheck) {
            return;
        }
        // The engine is static and reused across instances; unInit sets it back to null.
        if (faceEngine == null) {
            faceEngine = new FaceEngine();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActiveFileInfo activeFileInfo = new ActiveFileInfo();
                // Looks for an existing activation file first. Its result decides whether online
                // activation is skipped (MOK) or attempted with the key.
                int activeFileInfoRes = FaceEngine.getActiveFileInfo(context, activeFileInfo);
                ActiveDeviceInfo activeDeviceInfo = new ActiveDeviceInfo();
                // The device ID priority is set before reading the device info, so the logged info
                // follows that priority.
                FaceEngine.setDeviceIdPriority(DeviceIdPriority.IMEI_FIRST);
                FaceEngine.getActiveDeviceInfo(context, activeDeviceInfo);
                Log.i(TAG, "getDeviceInfo = " + activeDeviceInfo.getDeviceInfo());

                int SDK = Build.VERSION.SDK_INT;
                String mac = "";
                boolean isWifiAutoOpened = false;
                // Below Android Q, the thread switches Wi-Fi on if needed and waits for a MAC
                // address before activating. isWifiAutoOpened remembers whether Wi-Fi was switched
                // on here, so it can be switched off again afterwards.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                    WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (!wifi.isWifiEnabled()) {
                        isWifiAutoOpened = true;
                        wifi.setWifiEnabled(true);
                    }

                    // Each pass sleeps 2 s. A pass that finds Wi-Fi enabled reads the MAC and uses
                    // up one of the three attempts. A pass that finds Wi-Fi still off sets the
                    // count back to 3 before decrementing it, so the wait goes on until Wi-Fi is
                    // enabled.
                    int iWifiOpenSuccess = 3;
                    while (iWifiOpenSuccess > 0) {
                        // An empty string or the fixed address compared here counts as no MAC yet;
                        // any other value ends the loop through the else branch.
                        if (TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac)) {
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (wifi.isWifiEnabled()) {
                                    mac = BVCommonUtils.getMacAddress();
                                    Log.i(TAG, "尝试获取MAC:" + mac);
                                } else {
                                    iWifiOpenSuccess = 3;
                                    Log.i(TAG, "第一次开启失败，再次尝试打开WiFi");
                                    isWifiAutoOpened = true;
                                    wifi.setWifiEnabled(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            iWifiOpenSuccess--;
                            Log.i(TAG, "mac=" + mac);
                        } else {
                            break;
                        }
                    }
                    // After a MAC has been read, the thread waits another 2 s before going on to
                    // activation.
                    if (!TextUtils.isEmpty(mac) && !"02:00:00:00:00:00".equals(mac)) {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An existing activation file counts as success, and online activation is skipped.
                if (activeFileInfoRes == ErrorInfo.MOK) {
                    Log.i(TAG, "Already active FileInfo = " + activeFileInfo.toString());
                    iActiveCode = ErrorInfo.MOK;
                } else {
                    Log.e(TAG, "getActiveFileInfo failed, code is : " + activeFileInfoRes);
                    Log.i(TAG, "SDK_INT = " + SDK);
                    Log.i(TAG, "k = " + (TextUtils.isEmpty(szActiveKey) ? "" : "***"));
                    // Without a usable key the thread ends here. The engine stays uninitialized,
                    // bSaveFace stays false, no callback fires, and Wi-Fi is not switched back
                    // off, while alreadyActive has already been set by the caller.
                    if (TextUtils.isEmpty(szActiveKey) || "0000-0000-0000-0000".equals(szActiveKey)) {
                        return;
                    }

                    iActiveCode = FaceEngine.activeOnline(context, szActiveKey, szAppID, szSdkKey);
                    Log.i(TAG, "activeOnline code = " + iActiveCode);
                    // 90114: the device is already activated
                    if (iActiveCode != ErrorInfo.MOK && iActiveCode != 90114) {
                        // A failed activation is reported on the main thread 2 s later, with the
                        // code, and the thread returns without calling init.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (iFaceStateCallBack != null) {
                                    iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Active_Result, version, iActiveCode));
                                }
                            }
                        }, 2000);
                        return;
                    }
                }
                // bSaveFace is set right after init whatever init returns, so the consumer loop
                // may run even when init failed.
                faceInitCode = faceEngine.init(context, DetectMode.ASF_DETECT_MODE_VIDEO, FaceHelper.ASF_OP, 5, 133);
                bSaveFace = true;
                Log.i(TAG, "faceInitCode:" + faceInitCode);
                if (faceInitCode != ErrorInfo.MOK) {
                    // The failure callback carries the init code first and the activation code
                    // second.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (iFaceStateCallBack != null) {
                                iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Init_Result_Fail, version, new int[]{faceInitCode, iActiveCode}));
                            }
                        }
                    });
                }

                // Switches Wi-Fi off only if this thread switched it on, leaving a user-enabled
                // Wi-Fi as it was.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (isWifiAutoOpened) {
                        Log.i(TAG, "激活结束，关闭WiFi");
                        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        wifi.setWifiEnabled(false);
                    }
                }

                // Loads the registered faces after init, even when init failed. Until this
                // finishes, comparisons see an empty or stale set. Version 1 refills the shared
                // FaceServer list from the database through a temporary FaceDBTools that is closed
                // afterwards; version 2 leaves loading to the adapter.
                if (FaceHelper.version == 1) {
                    if (FaceServer.faceRegisterInfoList == null) {
                        FaceServer.faceRegisterInfoList = new ArrayList<>();
                    }
                    FaceServer.faceRegisterInfoList.clear();
                    FaceDBTools tmpFaceDBTools = new FaceDBTools(dbHelper);
                    FaceServer.faceRegisterInfoList.addAll(tmpFaceDBTools.getAllRegisterData());
                    tmpFaceDBTools.close();
                    Log.i(TAG, "faceRegisterInfoList.size:" + FaceServer.faceRegisterInfoList.size());
                } else if (FaceHelper.version == 2) {
                    FaceDBAdapter adapter = FaceDBAdapter.getInstance(context);
                    adapter.loadFaceRegisterInfos(false);
                }
            }
        }

        ).

                start();
        // Set once the thread has started, without waiting for activation or init to succeed.
        alreadyActive = true;
    }

    public void setFaceRectView(FaceRectView faceRectView) {
        this.faceRectView = faceRectView;
    }

    /**
     * Stops the consumer loop through bSaveFace, clears every match map and zeroes the preview
     * size, so both frame methods return early until initPreviewData runs again. The engine's
     * unInit is called only if init succeeded, and the static engine is dropped either way.
     * alreadyActive stays set, so activeAndInitFace returns at its first check after this.
     */
    public void unInit() {
        bSaveFace = false;
        targetFaceMap.clear();
        targetFaceMapV2.clear();
        localFaceMapV2.clear();
        FaceHelper.previewSizeHeight = 0;
        FaceHelper.previewSizeWidth = 0;
        if (faceInitCode == ErrorInfo.MOK && faceEngine != null) {
            faceInitCode = faceEngine.unInit();
            Log.i(TAG, "face unInitCode: " + faceInitCode);
        }
        faceEngine = null;
    }

    /**
     * Takes the database helper and adapter from their singletons, so all instances share the same
     * storage.
     */
    public FaceHelper(Context context) {
        this.context = context;
        dbHelper = FaceDBHelper.getInstance(context);
        faceAdapter = FaceDBAdapter.getInstance(context);
    }

    /**
     * Must run before any frames arrive. It caches the live LocalFaceParam and sets the static
     * preview size that both frame methods test for zero. It also builds the DrawHelper that maps
     * preview coordinates to the canvas. If DrawHelper construction throws, the previous helper,
     * or null, is kept and no rectangles are drawn.
     */
    public void initPreviewData(int displayOrientation, int previewWidth, int previewHeight, int canvasWidth, int canvasHeight) {
        localFaceParam = FaceConfig.mLocalFaceParam;
        FaceHelper.previewSizeWidth = previewWidth;
        FaceHelper.previewSizeHeight = previewHeight;

        try {
            Log.i(TAG, "previewSize.width:" + FaceHelper.previewSizeWidth + " height:" + FaceHelper.previewSizeHeight);
            Log.i(TAG, "surfaceView.W:" + canvasWidth + " H:" + canvasHeight);
            drawHelper = new DrawHelper(FaceHelper.previewSizeWidth, FaceHelper.previewSizeHeight, canvasWidth, canvasHeight, displayOrientation
                    , 0, false, false, false);
        } catch (Exception e) {
            Log.w(TAG, "new DrawHelper error:" + e.toString());
        }
    }

    /**
     * Only changes an existing DrawHelper and does nothing before initPreviewData. The static
     * preview size used for detection and for JPEG encoding is not changed here.
     */
    public void updateSurfaceView(int canvasWidth, int canvasHeight, int previewWidth, int previewHeight, int cameraOrientation) {
        Log.i(TAG, "updateSurfaceView:" + canvasWidth + "*" + canvasHeight + "  preview:" + previewWidth + "*" + previewHeight + "  cameraOrientation=" + cameraOrientation);
        if (drawHelper != null) {
            drawHelper.setCanvasWidth(canvasWidth);
            drawHelper.setCanvasHeight(canvasHeight);
            drawHelper.setPreviewWidth(previewWidth);
            drawHelper.setPreviewHeight(previewHeight);
            drawHelper.setCameraDisplayOrientation(cameraOrientation);
        }
    }

    /**
     * Auto-mode handler for one NV21 frame whose size must match previewSizeWidth ×
     * previewSizeHeight. It detects faces, reports them, draws their boxes and queues every
     * fifteenth frame with faces for the io-thread consumer. Feature extraction and comparison
     * never run on the calling thread.
     */
    public void previewFrameProcess(final byte[] data) {
        if (previewSizeWidth == 0 || previewSizeHeight == 0) {
            Log.w(TAG, "previewSize == null");
            return;
        }

        if (localFaceParam == null) {
            return;
        }
        if (!localFaceParam.bFaceCheck) {
            return;
        }
        if (!localFaceParam.bFaceAutoMode) {
            return;
        }
        // Clears the boxes before detection, so old rectangles disappear even when this frame
        // finds no face or detection fails.
        if (faceRectView != null) {
            faceRectView.clearFaceInfo(0);
        }

        // Repeats the earlier flag checks and adds the engine check; the engine is null before
        // activation and after unInit.
        if (!localFaceParam.bFaceCheck || !localFaceParam.bFaceAutoMode || faceEngine == null) {
            return;
        }
        List<FaceInfo> faceInfoList = new ArrayList<>();
        int code = faceEngine.detectFaces(data, previewSizeWidth, previewSizeHeight, FaceEngine.CP_PAF_NV21, faceInfoList);
        if (code == ErrorInfo.MOK && faceInfoList.size() > 0) {
            if (iFaceStateCallBack != null) {
                // Only the ThermalCam sub type receives the detected FaceInfo list in the
                // callback; other types receive only the event.
                if (FaceDefine.BV_FACE_SUB_TYPE.equals("ThermalCam")) {
                    iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Face_Detected, this.version, faceInfoList));
                } else {
                    iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Face_Detected, this.version));
                }
            }
            if (faceRectView != null && drawHelper != null) {
                List<DrawInfo> drawInfoList = new ArrayList<>();
                for (int i = 0; i < faceInfoList.size(); i++) {
                    // Each face rectangle is mapped from preview to canvas coordinates and
                    // labelled with its engine face id, which stays stable while the engine tracks
                    // the face across video frames.
                    Rect rect = drawHelper.adjustRect(faceInfoList.get(i).getRect());
                    DrawInfo drawInfo = new DrawInfo(rect, 0);
                    drawInfo.setName(String.valueOf(faceInfoList.get(i).getFaceId()));
                    drawInfoList.add(drawInfo);
                }

                faceRectView.clearFaceInfo(0);
                if (!drawInfoList.isEmpty()) {
                    faceRectView.addFaceInfo(0, drawInfoList);
                }
            }
            if (localFaceParam.bFaceUpload || localFaceParam.bFaceCompare) {
                currentFps++;
                if (currentFps % 16 == 0) {
                    FacePrepareSaveEntity entity = new FacePrepareSaveEntity();
                    // The queued entity gets its own copy of the bytes, so later writes to the
                    // caller's buffer do not change the frame that the consumer will process.
                    byte[] dataCopy = new byte[data.length];
                    System.arraycopy(data, 0, dataCopy, 0, data.length);
                    entity.setData(dataCopy);
                    entity.setFaceInfoList(faceInfoList);
                    synchronized (facePrepareSaveList) {
                        facePrepareSaveList.add(entity);
                    }
                    currentFps = 1;
                }
            }
            // Starts the consumer at most once at a time. The subscription runs the loop on an io
            // thread and returns at once, and processFace stays true until the loop exits.
            if (!processFace && (localFaceParam.bFaceUpload || localFaceParam.bFaceCompare)) {
                processFace = true;
                observable.subscribe(observer);
            }
        } else if (iFaceStateCallBack != null) {
            // A successful detection with an empty list means no face in view; any other code
            // means detection failed.
            if (code == ErrorInfo.MOK) {
                iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Auto_No_Face, this.version));
            } else {
                iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Auto_Face_Detected_Fail, this.version));
            }
        }
    }

    /**
     * Reads the map that the current version's auto path fills. A null key, or a version other
     * than 1 or 2, gives false.
     */
    public static boolean containsFaceRegisterInfo(Integer key) {
        if (key == null) {
            return false;
        }
        if (version == 1) {
            return targetFaceMap.containsKey(key);
        } else if (version == 2) {
            return targetFaceMapV2.containsKey(key);
        } else {
            return false;
        }
    }

    /**
     * Local register matches exist only in version 2, so every other version returns false.
     */
    public static boolean containsLocalFaceRegisterInfo(Integer key) {
        if (key == null) {
            return false;
        }
        if (version == 2) {
            return localFaceMapV2.containsKey(key);
        } else {
            return false;
        }
    }

    public static int getVersion() {
        return version;
    }

    /**
     * The consumer loop. It runs on an io thread while bSaveFace is true and polls the queue
     * without waiting; when the queue is empty it tries again at once. It never emits, so the
     * observer receives nothing, and it ends only when unInit clears bSaveFace. An exception is
     * caught for each polled entry, so one bad frame does not stop the loop.
     */
    Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
        @Override
        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
            Log.i(TAG, "--> subscribe");
            processFace = true;
            while (bSaveFace) {
                try {
                    FacePrepareSaveEntity entity;
                    synchronized (facePrepareSaveList) {
                        entity = facePrepareSaveList.poll();
                    }
                    if (entity == null) {
                        continue;
                    }
                    // When bFaceCompare is off, every face is skipped here, so the save-all and
                    // upload-all branches below also need comparison to be on.
                    for (int i = 0; i < entity.getFaceInfoList().size(); i++) {
                        final FaceInfo faceInfo = entity.getFaceInfoList().get(i);
                        if (facePrepareSaveMap.containsKey(faceInfo.getFaceId()) || !localFaceParam.bFaceCompare) {
                            // face already handled, or comparison is switched off
                            continue;
                        }
                        FaceFeature faceFeature = new FaceFeature();
                        // Extraction reads the queued bytes with the current static preview size;
                        // if initPreviewData changes that size while frames are queued, the two no
                        // longer agree.
                        int extractCode = faceEngine.extractFaceFeature(entity.getData(), previewSizeWidth, previewSizeHeight, FaceEngine.CP_PAF_NV21, faceInfo, ExtractType.RECOGNIZE, 0, faceFeature);
                        Log.d(TAG, "---------- extractCode:" + extractCode + " face ID:" + faceInfo.getFaceId());
                        if (extractCode != ErrorInfo.MOK) {
                            if (iFaceStateCallBack != null) {
                                iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Auto_Extract_Face_Feature_Fail, FaceHelper.version));
                            }
                            continue;
                        }
                        // Scans the list in order and stops at the first score strictly above the
                        // threshold. With a threshold of 0.8, a score of 0.8 does not match and
                        // 0.81 does.
                        if (version == 1) {
                            Log.d(TAG, "FaceServer.faceRegisterInfoList.size:" + FaceServer.faceRegisterInfoList.size());
                            for (FaceRegisterInfo info : FaceServer.faceRegisterInfoList) {
                                FaceSimilar faceSimilar = new FaceSimilar();
                                faceEngine.compareFaceFeature(new FaceFeature(faceFeature.getFeatureData()), new FaceFeature(info.getFeatureData()), faceSimilar);
                                if (faceSimilar.getScore() > FaceConfig.fServerFaceSimilar) {
                                    Log.i(TAG, "比对分数:" + faceSimilar.getScore());
                                    info.setMatchingScore(faceSimilar.getScore());
                                    // The face id is recorded in three maps: the match map, the
                                    // handled map (so later frames skip this face) and the
                                    // uploaded map (so upload-all does not send it again).
                                    targetFaceMap.put(faceInfo.getFaceId(), info);
                                    facePrepareSaveMap.put(faceInfo.getFaceId(), FaceHelper.this.faceCompareIndex);
                                    faceAllUploadAlreadyMap.put(faceInfo.getFaceId(), faceInfo.getFaceId());
                                    try {
                                        final FaceSimilar finalFaceSimilar = faceSimilar;
                                        compareFaceSuccess(entity.getData(), faceInfo, info, finalFaceSimilar);
                                    } catch (Exception e) {
                                        Log.i(TAG, "auto compareFace error:" + e.toString());
                                    }
                                    break;
                                }
                            }
                        } else if (version == 2) {
                            // The callback returns true to stop at the first match, and bContinue
                            // is the adapter's result, true when a feature matched. Only when it
                            // is false is the local register set searched.
                            boolean bContinue = faceAdapter.onFeatureMapForeach(new FaceDBAdapter.Foreach<FeatureInfo>() {
                                @Override
                                public boolean foreach(FeatureInfo info) {
                                    FaceSimilar similar = new FaceSimilar();
                                    faceEngine.compareFaceFeature(new FaceFeature(faceFeature.getFeatureData()), new FaceFeature(info.getFeatureData()), similar);
                                    Log.i(TAG, "比对分数:" + similar.getScore() + ",Similar=" + FaceConfig.fServerFaceSimilar);
                                    if (similar.getScore() > FaceConfig.fServerFaceSimilar) {
                                        info.setMatchingScore(similar.getScore());
                                        targetFaceMapV2.put(faceInfo.getFaceId(), info);
                                        facePrepareSaveMap.put(faceInfo.getFaceId(), FaceHelper.this.faceCompareIndex);
                                        faceAllUploadAlreadyMap.put(faceInfo.getFaceId(), faceInfo.getFaceId());
                                        try {
                                            final FaceSimilar finalSimilar = similar;
                                            compareFaceSuccessV2(entity.getData(), faceInfo, info, finalSimilar);
                                        } catch (Exception e) {
                                            Log.i(TAG, "auto compareFace error:" + e.toString());
                                        }
                                        // The alarm is added after compareFaceSuccessV2 has
                                        // started its upload thread and returned; the two do not
                                        // wait for each other.
                                        FaceManager.getInstance(context).addLocalFaceAlarm(entity.getData(), previewSizeWidth, previewSizeHeight, similar.getScore(), faceInfo, info);
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            if (!bContinue) {
                                // A local match records the face as handled and reports it through
                                // the callback and the alarm. It does not call
                                // compareFaceSuccessV2 and does not mark the face as uploaded, so
                                // upload-all can still upload it without recognition data.
                                faceAdapter.onLocalRegisterInfoForeach(new FaceDBAdapter.Foreach<LocalFaceRegisterInfo>() {
                                    @Override
                                    public boolean foreach(LocalFaceRegisterInfo info) {
                                        FaceSimilar similar = new FaceSimilar();
                                        faceEngine.compareFaceFeature(new FaceFeature(faceFeature.getFeatureData()), new FaceFeature(info.getFaceFeature()), similar);
                                        Log.i(TAG, "比对分数:" + similar.getScore() + ",Similar=" + FaceConfig.fServerFaceSimilar);
                                        if (similar.getScore() > FaceConfig.fServerFaceSimilar) {
                                            localFaceMapV2.put(faceInfo.getFaceId(), info);
                                            facePrepareSaveMap.put(faceInfo.getFaceId(), FaceHelper.this.faceCompareIndex);
                                            if (iFaceStateCallBack != null) {
                                                iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Comparison_Success, FaceHelper.version, info));
                                            }
                                            FaceManager.getInstance(context).addLocalFaceAlarm(entity.getData(), previewSizeWidth, previewSizeHeight, similar.getScore(), faceInfo, info);
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                            }
                        }
                        // Save-all without upload-all marks an unmatched face as handled and saves
                        // the whole frame once for that face id. Faces that matched are already in
                        // the map, so they are not saved here.
                        if (localFaceParam.bFaceSaveAll && !localFaceParam.bFaceUploadAll) {
                            if (!facePrepareSaveMap.containsKey(faceInfo.getFaceId())) {
                                facePrepareSaveMap.put(faceInfo.getFaceId(), FaceHelper.this.faceCompareIndex);
                                FaceManager.getInstance(context).saveLocalFace(entity.getData(), previewSizeWidth, previewSizeHeight);
                            }
                        }
                        // Upload-all sends each face id once, passing no register info and no
                        // score. No success callback fires, and the upload carries no recognition
                        // entry, or an empty sub-image record in version 2.
                        if (localFaceParam.bFaceUploadAll && !faceAllUploadAlreadyMap.contains(faceInfo.getFaceId())) {
                            faceAllUploadAlreadyMap.put(faceInfo.getFaceId(), faceInfo.getFaceId());
                            try {
                                if (FaceHelper.version == 1) {
                                    compareFaceSuccess(entity.getData(), faceInfo, null, null);
                                } else if (FaceHelper.version == 2) {
                                    compareFaceSuccessV2(entity.getData(), faceInfo, null, null);
                                }
                            } catch (Exception e) {
                                Log.i(TAG, "auto compareFace error:" + e.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "face subscribe error:" + e.toString());
                }
            }
            processFace = false;
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    /**
     * Every handler is empty; the subscription exists only to start the loop on its scheduler.
     */
    Observer<String> observer = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(String value) {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };


    /**
     * Manual mode compares every face in the given frame right away on the calling thread, without
     * the queue or the handled-face map, so the same person is reported on every call. It needs
     * localFaceParam to be set by activeAndInitFace or initPreviewData first.
     */
    public void manualFaceProgress(final byte[] data) {
        if (previewSizeWidth == 0 || previewSizeHeight == 0) {
            Log.w(TAG, "manualFaceProgress previewSize == null");
            return;
        }

        if (!localFaceParam.bFaceCheck || !localFaceParam.bFaceManualMode || faceEngine == null) {
            return;
        }

        List<FaceInfo> faceInfoList = new ArrayList<>();
        int code = faceEngine.detectFaces(data, previewSizeWidth, previewSizeHeight, FaceEngine.CP_PAF_NV21, faceInfoList);
        if (code == ErrorInfo.MOK && faceInfoList.size() > 0) {
            if (iFaceStateCallBack != null) {
                iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Face_Detected, FaceHelper.version));
            }

            // With comparison off, manual mode reports only that a face was detected.
            if (!localFaceParam.bFaceCompare) {

                return;
            }
            for (int i = 0; i < faceInfoList.size(); i++) {
                FaceFeature faceFeature = new FaceFeature();
                final FaceInfo faceInfo = faceInfoList.get(i);
                int extractCode = faceEngine.extractFaceFeature(data, previewSizeWidth, previewSizeHeight, FaceEngine.CP_PAF_NV21, faceInfo, ExtractType.RECOGNIZE, 0, faceFeature);
                if (extractCode != ErrorInfo.MOK) {
                    if (iFaceStateCallBack != null) {
                        iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Manual_Extract_Face_Feature_Fail, FaceHelper.version));
                    }
                    Log.w(TAG, "提取人脸特征失败!");
                    continue;
                }
                boolean find = false;
                // Version 1 uses the same first-match-above-threshold scan as the auto path, but
                // fills no match or dedupe maps.
                if (version == 1) {

                    for (FaceRegisterInfo info : FaceServer.faceRegisterInfoList) {
                        FaceSimilar faceSimilar = new FaceSimilar();
                        faceEngine.compareFaceFeature(new FaceFeature(faceFeature.getFeatureData()), new FaceFeature(info.getFeatureData()), faceSimilar);
                        Log.i(TAG, "比对分数:" + faceSimilar.getScore());
                        if (faceSimilar.getScore() > FaceConfig.fServerFaceSimilar) {
                            find = true;
                            try {
                                final FaceRegisterInfo finalInfo = info;
                                final FaceSimilar finalFaceSimilar = faceSimilar;
                                compareFaceSuccess(data, faceInfo, finalInfo, finalFaceSimilar);
                            } catch (Exception e) {

                                Log.e(TAG, "手动模式出错:" + e.toString());
                            }
                            break;
                        }
                    }
                } else if (version == 2) {
                    // The version 2 manual path searches only the feature map; unlike the auto
                    // path, it has no fallback to local register entries.
                    find = faceAdapter.onFeatureMapForeach(new FaceDBAdapter.Foreach<FeatureInfo>() {
                        @Override
                        public boolean foreach(FeatureInfo info) {
                            FaceSimilar similar = new FaceSimilar();
                            faceEngine.compareFaceFeature(new FaceFeature(faceFeature.getFeatureData()), new FaceFeature(info.getFeatureData()), similar);
                            Log.i(TAG, "比对分数:" + similar.getScore());
                            if (similar.getScore() > FaceConfig.fServerFaceSimilar) {
                                BVLog.Info(BVLog.MessageType.ACTION, "识别到人脸，比对分数：" + similar.getScore());
                                try {
                                    final FaceSimilar finalSimilar = similar;
                                    compareFaceSuccessV2(data, faceInfo, info, finalSimilar);
                                } catch (Exception e) {
                                    Log.e(TAG, "手动模式出错:" + e.toString());
                                }
                                return true;
                            }

                            return false;
                        }
                    });
                }
                // Reported once for each face that had its features extracted but matched nothing,
                // so a frame with two unknown faces gives two events.
                if (!find) {
                    if (iFaceStateCallBack != null) {
                        iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Comparison_No_Target, FaceHelper.version));
                    }
                }
            }
        } else if (iFaceStateCallBack != null) {
            if (code == ErrorInfo.MOK) {
                iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Manual_No_Face, FaceHelper.version));
                Log.w(TAG, "未检测到人脸!");
            } else {
                iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Manual_Face_Detected_Fail, FaceHelper.version));
                Log.w(TAG, "不符合人脸特征!");
            }
        }
    }

    /**
     * Reports the match on the caller's thread, then saves and uploads on a new thread, so the
     * caller never waits for disk or network. The head picture is written by
     * FaceServer.registerNv21 under the sub-picture name and read back from szFaceComparisonPath.
     * The full frame is written as JPEG at quality 50 and, unless the angle is -1, decoded,
     * rotated and rewritten at quality 100. Upload order: the full photo, then the head photo if
     * the first succeeded, then the JSON record.
     */
    private void compareFaceSuccess(final byte[] data, final FaceInfo faceInfo, final FaceRegisterInfo registerInfo, final FaceSimilar faceSimilar) throws Exception {
        if (iFaceStateCallBack != null && registerInfo != null) {
            iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Comparison_Success, this.version, registerInfo));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String currentTime = BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss");
                String szDeviceID = FaceConfig.szDeviceID;
                // Names follow PU_<deviceID>_00_<yyyyMMdd_HHmmss>_<faceId>.jpg, and the full frame
                // adds _full. Both names share one timestamp, so a second save of the same face id
                // in the same second overwrites the files.
                String szSubPictureName = "PU_"+szDeviceID+"_00_"+currentTime+"_" + faceInfo.getFaceId()+".jpg";
                FaceServer.getInstance(context).registerNv21(faceEngine, context, data, previewSizeWidth, previewSizeHeight, faceInfo, szSubPictureName);
                String szSubPicturePath = FaceConfig.szFaceComparisonPath +"/"+ szSubPictureName;
                String szFullPictureName = "PU_"+szDeviceID+"_00_"+currentTime+"_" + faceInfo.getFaceId() +"_full"+ ".jpg";
                String szFullPicturePath = FaceConfig.szFaceComparisonPath +File.separator+ szFullPictureName;
                try {
                    YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, previewSizeWidth, previewSizeHeight, null);
                    File fullPictureFile = new File(szFullPicturePath);
                    FileOutputStream fos = new FileOutputStream(fullPictureFile);
                    try {
                        yuvImage.compressToJpeg(new Rect(0, 0, previewSizeWidth, previewSizeHeight), 50, fos);
                    } finally {
                        fos.close();
                    }
                    if(FaceConfig.iFullPhotoRotationAngle != -1){
                        Bitmap bitmap = BitmapFactory.decodeFile(fullPictureFile.getAbsolutePath());
                        bitmap = ImageUtils.rotateBitmap(bitmap,FaceConfig.iFullPhotoRotationAngle);
                        fos = new FileOutputStream(fullPictureFile);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
                        } finally {
                            fos.close();
                        }
                        bitmap.recycle();
                    }
                }catch (Exception e){
                    // A failed save ends the upload here.
                    Log.w(TAG,"save full photo error:"+e.toString());
                    return;
                }
                // With upload off, the files are still saved locally before the thread returns.
                if(!localFaceParam.bFaceUpload){
                    return;
                }
                String fileRes = FaceHttpUtils.postFile(FaceHttpUtils.POST_FILE_URL, szFullPictureName, szFullPicturePath);
                Log.i(TAG, "post face parentRes:" + fileRes);
                if (!TextUtils.isEmpty(fileRes)) {
                    PostResultEntity resultEntity = null;
                    try {
                        resultEntity = gson.fromJson(fileRes, PostResultEntity.class);
                    } catch (Exception e) {
                        Log.w(TAG, "parse post file result error:" + e.toString());
                    }
                    // The thread goes on only when the result parses and has code 1024 and a
                    // response; any other result ends the thread after the log line.
                    if (resultEntity != null && resultEntity.code == 1024 && resultEntity.response != null) {
                        if (iFaceStateCallBack != null) {
                            iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Upload_Full_Photo_Success, FaceHelper.version, resultEntity.response.ID));
                        }
                        Log.i(TAG, "上传全景成功ID:" + resultEntity.response.ID);

                        String subFileRes = FaceHttpUtils.postFile(FaceHttpUtils.POST_FILE_URL, szSubPictureName, szSubPicturePath);
                        Log.i(TAG, "post subRes:" + subFileRes);
                        // This record is added to SubImageList even when the head upload fails,
                        // and then its fields stay as constructed.
                        PostFileSubInfoEntity subFileInfoEntity = new PostFileSubInfoEntity();
                        if (!TextUtils.isEmpty(subFileRes)) {
                            PostResultEntity subResultEntity = null;
                            try {
                                subResultEntity = gson.fromJson(subFileRes, PostResultEntity.class);
                            } catch (Exception e) {
                                Log.w(TAG, "parse post sub file result error:" + e.toString());
                            }
                            if (subResultEntity != null && subResultEntity.code == 1024 && subResultEntity.response != null) {
                                if (iFaceStateCallBack != null) {
                                    iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Upload_Head_Photo_Success, FaceHelper.version, subResultEntity.response.ID));
                                }
                                Log.i(TAG, "上传头肩照成功ID:" + subResultEntity.response.ID);
                                subFileInfoEntity.StoragePath = FaceHttpUtils.FILE_INFO_STORAGE_PATH_HEAD + subResultEntity.response.ID;
                                subFileInfoEntity.DeviceID = FaceConfig.szAppTypePrefix+FaceConfig.szDeviceID;
                                subFileInfoEntity.FileFormat = "jpg";
                                subFileInfoEntity.ShotTime = BVTimeUtils.localToUTC(BVTimeUtils.getCurrentTime("yyyy-MM-dd_HH:mm:ss"), "yyyy-MM-dd_HH:mm:ss", "yyyy-MM-dd_HH:mm:ss");
                                subFileInfoEntity.Width = faceInfo.getRect().width();
                                subFileInfoEntity.Height = faceInfo.getRect().height();
                            }
                        }
                        PostFileInfoEntity postFileInfo = new PostFileInfoEntity();
                        postFileInfo.StoragePath = FaceHttpUtils.FILE_INFO_STORAGE_PATH_HEAD + resultEntity.response.ID;
                        postFileInfo.FileHash = Utils.getMD5(szFullPicturePath);
                        postFileInfo.FileSize = new File(szFullPicturePath).length();
                        postFileInfo.FileType = "jpg";
                        // These are the preview dimensions, so they describe the unrotated frame
                        // even when the saved JPEG was rotated.
                        postFileInfo.Width = previewSizeWidth;
                        postFileInfo.Height = previewSizeHeight;
                        postFileInfo.InfoKind = 1;
                        postFileInfo.EventSort = 11;
                        postFileInfo.ShotTime = BVTimeUtils.localToUTC(BVTimeUtils.getCurrentTime("yyyy-MM-dd_HH:mm:ss"), "yyyy-MM-dd_HH:mm:ss", "yyyy-MM-dd_HH:mm:ss");
                        postFileInfo.ShotPlaceFullAddress = FaceConfig.szGpsAddress;
                        postFileInfo.ShotPlaceLongitude = FaceConfig.dLongitude;
                        postFileInfo.ShotPlaceLatitude = FaceConfig.dLatitude;
                        postFileInfo.DeviceID = FaceConfig.szAppTypePrefix+FaceConfig.szDeviceID;
                        postFileInfo.DeviceName = Build.MODEL;
                        postFileInfo.CollectorName = FaceConfig.szUserName;
                        postFileInfo.CollectorIDType = "111";
                        postFileInfo.CollectorIDNumber = "";
                        List<PostFileSubInfoEntity> subPostFileInfoEntityList = new ArrayList<>();
                        subPostFileInfoEntityList.add(subFileInfoEntity);
                        postFileInfo.SubImageList = subPostFileInfoEntityList;
                        // A recognition entry is attached only when both the register info and the
                        // score are given; upload-all calls pass neither.
                        if (registerInfo != null && faceSimilar != null) {
                            List<PostFileRecognitionInfoEntity> recognitionList = new ArrayList<>();
                            PostFileRecognitionInfoEntity recognitionInfoEntity = new PostFileRecognitionInfoEntity();
                            recognitionInfoEntity.PersonID = registerInfo.getPersonID();
                            recognitionInfoEntity.Similar = faceSimilar.getScore();
                            recognitionList.add(recognitionInfoEntity);
                            postFileInfo.RecognitionList = recognitionList;
                        }
                        String infoJson = gson.toJson(postFileInfo);
                        // The reply is only logged, so a failed info post leaves no trace beyond
                        // the log.
                        String fileInfoRes = FaceHttpUtils.postJson(FaceHttpUtils.POST_FILE_INFO_URL, infoJson);
                        Log.i(TAG, "fileInfoRes:" + fileInfoRes);
                    }
                }
            }
        }).start();
    }

    /**
     * Like compareFaceSuccess, it reports on the caller's thread and then saves on a new one, but
     * it sends a single JSON request. The full frame goes in image_data and the head picture in
     * the sub-image record, both Base64 without line breaks. The callback fires only when the
     * feature has a person UID, and it carries the register info looked up by that UID.
     */
    private void compareFaceSuccessV2(final byte[] data, final FaceInfo faceInfo, final FeatureInfo featureInfo, final FaceSimilar faceSimilar) throws Exception {
        if (iFaceStateCallBack != null) {
            if (featureInfo != null && !TextUtils.isEmpty(featureInfo.getPersonUid())) {
                FaceRegisterInfoV2 regInfo = faceAdapter.getFaceRegisterInfo(featureInfo.getPersonUid());
                iFaceStateCallBack.callBack(new FaceStateEntity(FaceStateType.Comparison_Success, this.version, regInfo));
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String currentTime = BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss");
                String szDeviceID = FaceConfig.szDeviceID;
                String szSubPictureName = "PU_" + szDeviceID + "_00_" + currentTime + "_" + faceInfo.getFaceId() + ".jpg";
                FaceServer.getInstance(context).registerNv21(faceEngine, context, data, previewSizeWidth, previewSizeHeight, faceInfo, szSubPictureName);
                String szSubPicturePath = FaceConfig.szFaceComparisonPath + "/" + szSubPictureName;
                String szFullPictureName = "PU_" + szDeviceID + "_00_" + currentTime + "_" + faceInfo.getFaceId() + "_full" + ".jpg";
                String szFullPicturePath = FaceConfig.szFaceComparisonPath + File.separator + szFullPictureName;
                try {
                    YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, previewSizeWidth, previewSizeHeight, null);
                    File fullPictureFile = new File(szFullPicturePath);
                    FileOutputStream fos = new FileOutputStream(fullPictureFile);
                    try {
                        yuvImage.compressToJpeg(new Rect(0, 0, previewSizeWidth, previewSizeHeight), 50, fos);
                    } finally {
                        fos.close();
                    }
                    if (FaceConfig.iFullPhotoRotationAngle != -1) {
                        Bitmap bitmap = BitmapFactory.decodeFile(fullPictureFile.getAbsolutePath());
                        bitmap = ImageUtils.rotateBitmap(bitmap, FaceConfig.iFullPhotoRotationAngle);
                        fos = new FileOutputStream(fullPictureFile);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } finally {
                            fos.close();
                        }
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    BVLog.Info(BVLog.MessageType.ACTION, "保存人脸照片失败: "+e.getMessage());
                    // As in compareFaceSuccess, a failed save ends the upload here.
                    return;
                }

                if (!localFaceParam.bFaceUpload) {
                    BVLog.Info(BVLog.MessageType.ACTION, "识别到人脸，未开启上传");
                    return;
                }

                // The name says sub picture, but the path is the full-frame JPEG; the head file is
                // read later into sub_image_data.
                byte[] subPictureByteStream = FileUtils.readBinaryFile(szFullPicturePath);
                if(subPictureByteStream == null || subPictureByteStream.length == 0){
                    BVLog.Info(BVLog.MessageType.ACTION, "读取人脸照片失败");
                    return;
                }
                PostFaceRecognitionResultEntity entity = new PostFaceRecognitionResultEntity();
                entity.collector_name = FaceConfig.szUserName;
                entity.image_data = android.util.Base64.encodeToString(subPictureByteStream,Base64.NO_WRAP);
                entity.device_id = FaceConfig.szAppTypePrefix+FaceConfig.szDeviceID;
                entity.device_name = Build.MODEL;
                // Later flags override earlier ones. With check and compare both on,
                // event_category is 11; with only check on, it is 10. For info_kind, manual mode
                // wins over auto when both are on, giving 2.
                if(localFaceParam.bFaceCheck)
                    entity.event_category = 10;
                if(localFaceParam.bFaceCompare)
                    entity.event_category = 11;
                entity.info_kind = 0;
                if(localFaceParam.bFaceAutoMode)
                    entity.info_kind = 1;
                if(localFaceParam.bFaceManualMode)
                    entity.info_kind = 2;
                entity.shot_place_full_address = FaceConfig.szGpsAddress;
                entity.shot_place_height = 0d;
                entity.shot_place_latitude = FaceConfig.dLatitude;
                entity.shot_place_longitude = FaceConfig.dLongitude;
                entity.shot_place_speed = FaceConfig.dSpeed;
                // Shot time is in Unix seconds, not milliseconds.
                entity.shot_time = System.currentTimeMillis()/1000;
                entity.sub_image_list = new ArrayList<>();


                PostFaceRecognitionResultEntity.SubImageInfo subImageInfo = new PostFaceRecognitionResultEntity.SubImageInfo();
                // With no feature info (upload-all), the sub-image record keeps only the picture
                // data. Otherwise similar is the stored matching score as a truncated percentage:
                // 0.853 gives 85.
                if (featureInfo != null) {
                    subImageInfo.person_sub_image_uid = featureInfo.getSubImageUid();
                    subImageInfo.person_uid = featureInfo.getPersonUid();
                    subImageInfo.similar = (int) (featureInfo.getMatchingScore() * 100);
                    FaceRegisterInfoV2 faceRegisterInfoV2 = faceAdapter.getFaceRegisterInfo(featureInfo.getPersonUid());
                    if(faceRegisterInfoV2 != null){
                        subImageInfo.person_name = faceRegisterInfoV2.getName();
                    }
                }
                // A missing head file leaves sub_image_data unset, and the record is still sent.
                byte[] faceImageByteStream = FileUtils.readBinaryFile(szSubPicturePath);
                if (faceImageByteStream != null) {
                    subImageInfo.sub_image_data = android.util.Base64.encodeToString(faceImageByteStream,Base64.NO_WRAP);
                }
                entity.sub_image_list.add(subImageInfo);

                String json = gson.toJson(entity);
                // Like the info post above, the reply is only logged.
                String response = FaceHttpUtils.postJson(FaceHttpUtils.NEW_API_BVALG_POST_FACE_RECOGNITION_RESULT,json);
                Log.d(TAG,"URL:"+FaceHttpUtils.NEW_API_BVALG_POST_FACE_RECOGNITION_RESULT);
                Log.d(TAG,"Post face recognition result:"+response);
                BVLog.Info(BVLog.MessageType.ACTION, "识别到人脸，上传结果："+response);
            }
        }).start();
    }

    public static double getLongitude() {
        return FaceConfig.dLongitude;
    }

    public static double getLatitude() {
        return FaceConfig.dLatitude;
    }

    public static String getFaceComparisonPath() {
        return FaceConfig.szFaceComparisonPath;
    }

    public static String getFaceSpecimenPath() {
        return FaceConfig.szFaceSpecimenPath;
    }

    public static String getDeviceID() {
        return FaceConfig.szDeviceID;
    }

    /**
     * Returns the live FaceConfig object. activeAndInitFace and initPreviewData cache the same
     * reference, so changes to its flags take effect on the next frame.
     */
    public static LocalFaceParam getLocalFaceParam() {
        return FaceConfig.mLocalFaceParam;
    }

    /**
     * Zero before initPreviewData and after unInit; both frame methods return early while either
     * dimension is zero.
     */
    public static int getPreviewSizeWidth() {
        return previewSizeWidth;
    }

    public static int getPreviewSizeHeight() {
        return previewSizeHeight;
    }

    /**
     * -1 means the saved full photo is not rotated.
     */
    public static int getFullPhotoRotationAngle() {
        return FaceConfig.iFullPhotoRotationAngle;
    }

    public static int getRegisterTakePhotoRotationAngle() {
        return FaceConfig.iRegisterTakePhotoRotationAngle;
    }

    public static int getDrawTopCoordinateCorrection() {
        return FaceConfig.iDrawTopCoordinateCorrection;
    }

    public static int getDrawBottomCoordinateCorrection() {
        return FaceConfig.iDrawBottomCoordinateCorrection;
    }
}
