package com.mivibex.camera;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.codec.VideoCodec;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.MCUPath;
import com.mivibex.common.MediaSettingUtils;
import com.mivibex.common.Utils;
import com.mivibex.coresdk.CoreSDK;
import com.mivibex.dispatch.VideoMeetingCameraHelper;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.pu.PUCore;
import com.mivibex.rtmp.BVRtmp;
import com.mivibex.rtspserver.BVRtspServer;
import com.mivibex.sdk.BVCU;
import com.mivibex.service.MCUApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton reached through getInstance. init must run first, because most methods
 * read context or mcu, which only init sets.
 */
public class Camera2Proxy extends ReferenceCounter {
  private static final String TAG = "Camera2Proxy";

  private Context context;
  /**
   * Integer.MIN_VALUE means no camera has been inspected yet, and isSupportCamera2 treats that
   * value as unsupported. Otherwise the field holds the INFO_SUPPORTED_HARDWARE_LEVEL of the
   * chosen camera, or -1 when the characteristic is missing.
   */
  private int supportLevel = Integer.MIN_VALUE;
  public static final int DIGITAL_ZOOM_PROGRESS_MAX = 100;

  private static final int H264 = 0;
  private static final int H265 = 1;

  private static final int OPERATE_VIDEO_CALL_DELAY_START_PREVIEW = 10001;
  /**
   * Set back to 6 by setPreviewCaptureParam for every new session and decremented once per dropped
   * frame in inputRecordVideoData. Detection callbacks run before that drop, so they still receive
   * these first frames.
   */
  private int filterCount = 6;//数据过滤, 前几帧数据不要

  /**
   * Maps display rotation constants to JPEG_ORIENTATION degrees for takePicture. The table is
   * fixed, so the natural orientation ROTATION_0 always tags photos with 90 no matter what the
   * sensor orientation is.
   */
  private static final SparseIntArray ORIENTATION = new SparseIntArray();

  static {
    ORIENTATION.append(Surface.ROTATION_0, 90);
    ORIENTATION.append(Surface.ROTATION_90, 0);
    ORIENTATION.append(Surface.ROTATION_180, 270);
    ORIENTATION.append(Surface.ROTATION_270, 180);
  }

  /**
   * Mirrors the colour-effect switch last sent to PhlMgr. It is cleared on release and, when the
   * reset-IR feature applies, again on open.
   */
  private boolean isModeMono = false;
  /**
   * Iterated inside the record reader listener. add and remove post their changes to
   * backgroundHandler while it exists, so the list changes on the thread where onOpened created
   * the readers.
   */
  private final List<PreviewDetectCallback> detectCallbackList = new ArrayList<>();

  // 是否需要移除surface
  private boolean needRemoveSurface = false;

  // surface 数量受限的设备
  private boolean hasSurfaceCountList = false;
  /**
   * Application object cast from the context passed to init; it supplies camera settings, platform
   * state and connection checks.
   */
  private MCUApplication mcu;

  private CameraManager cameraManager;
  private CameraCharacteristics cameraCharacteristics;
  private CameraDevice cameraDevice;
  private String cameraId;
  private CaptureRequest.Builder captureRequestBuilder;
  private CaptureRequest captureRequest;
  private CameraCaptureSession cameraCaptureSession;

  /**
   * Receives TEMPLATE_RECORD frames at transSize for transmission; the listener is installed in
   * setPreviewImageRender.
   */
  private ImageReader transImageRender;
  /**
   * Receives the same stream at recordSize, for recording and detection.
   */
  private ImageReader recordImageRender;
  /**
   * Both handlers are created lazily on the first frame and then reused, including across
   * sessions.
   */
  private ImageReaderHandler transHandler;
  private ImageReaderHandler recordHandler;
  /**
   * Scratch buffers for rotated frames, one per stream. Each is reallocated, and its rotation
   * routine re-initialised, only when the frame byte length changes.
   */
  private byte[] rotateData;
  private byte[] recordRotateData;

  /**
   * One-image JPEG reader; setTakePictureImageRender rebuilds it whenever the photo size changes.
   */
  private ImageReader takePictureRender;
  /**
   * A pending-photo flag: when true, startPreview calls takePicture right after the repeating
   * request starts, and takePicture clears it first so the next restart does not capture again.
   */
  private boolean isInTakePhoto = false;

  /**
   * outputSizes comes from the SurfaceTexture stream configuration, and takePictureOutputSizes
   * comes from JPEG and is sorted largest area first in updateSupportSize.
   */
  private Size[] outputSizes;
  private Size[] takePictureOutputSizes;
  private Size transSize;
  private Size recordSize;
  private Size takePictureSize;
  private int mTakePictureWidth;
  private int mTakePictureHeight;
  /**
   * Number of photos still expected from a burst; each completed capture lowers it, and any value
   * above zero makes takePicture use captureBurst.
   */
  private int burstCount;
  /**
   * Upper digital zoom ratio from SCALER_AVAILABLE_MAX_DIGITAL_ZOOM. currentZoom holds the zoom
   * progress value (1..100) passed to digitalZoom, not a ratio, and release resets it to 0.
   */
  private float maxZoom;
  private float currentZoom;
  /**
   * currentRect is the last crop applied by digitalZoom, and takePicture reuses it. activeRect is
   * the sensor active array that crops are cut from.
   */
  private Rect currentRect;
  private Rect activeRect;
  private boolean isFlashLight = false;
  //相机是否已经打开
  private boolean isRun = false;
  private SurfaceHolder surfaceHolder;
  /**
   * Set by startCameraToGetData so that the next initialize only refreshes the size lists and
   * drops the count again, without opening the device.
   */
  private boolean isOnlyGetDataFlag;
  // videoMeeting holder
  private SurfaceHolder videoMeetingHolder;
  private SurfaceHolder videoCallHolder;
  /**
   * Built in init with the looper of the thread calling init. Its callback handles only
   * OPERATE_VIDEO_CALL_DELAY_START_PREVIEW.
   */
  private Handler operateHandler;
  private Surface mediaRecorderSurface;
  private TakePictureCallBack takePictureCallBack;
  private PreviewCompleteCallBack previewCompleteCallBack;
  /**
   * Created by openCamera; device callbacks, session callbacks and capture callbacks are all
   * delivered on this thread.
   */
  private HandlerThread backgroundThread;
  private Handler backgroundHandler;
  /**
   * When set (by setSurfaceHolder), updateSupportSize selects a back-facing camera whatever the
   * configured camera index is.
   */
  private boolean isOnlyBackCamera;

  private int[] availableVideoStabilization;

  //帧数范围，视频录制适配用
  private Range[] fpsRanges;

  //厂商扩展防抖支持
  private boolean isSupportQHVideoStabilization;
  /**
   * Custom capture-request keys, created in init only on API 29 or later and null before that;
   * setVideoStabilization writes them.
   */
  private CaptureRequest.Key<Integer> PIXSMART_EISFEATURE_EISENABLE;
  private CaptureRequest.Key<Integer> PIXSMART_EISFEATURE_SUPEREIS;
  private CaptureRequest.Key<byte[]> PIXSMART_EISFEATURE_IMEI;

  /**
   * Bound to the main looper; any message it receives raises the counter once. Returning false
   * lets Handler.handleMessage run as well.
   */
  private final Handler restartHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      startPreviewByCounter();
      return false;
    }
  });
  private Thread mCheckCameraStatusThread = null;
  /**
   * Watchdog loop flag. The loop stops at its next check, at most about one second after
   * stopCheckCameraStatus clears the flag.
   */
  private boolean bCheckCameraStatus = true;
  /**
   * elapsedRealtime in milliseconds of the last frame from either YUV reader. The watchdog
   * compares it with the current time.
   */
  private long lGetPreviewBufferTime = 0;
  private String logPath;
  private boolean isRestartCamera = false;
  /**
   * Single thread, so watchdog runs never overlap: a new run waits behind an older loop until that
   * loop exits.
   */
  private ExecutorService executorService = Executors.newSingleThreadExecutor();

  // 获取临时数据的频率过滤
  private long getDataTimeFilter = 0;
  // 前背摄像头快速切换保护
  private long startSystemPreviewFilter = 0;


  /**
   * Holder-class idiom: the instance is built the first time SingletonHolder is touched, and JVM
   * class initialisation makes that happen exactly once.
   */
  public static Camera2Proxy getInstance() {
    return Camera2Proxy.SingletonHolder.instance;
  }

  /**
   * Raises the ReferenceCounter count by one; the base class decides when doSomethingInitialize
   * runs.
   */
  public void startPreviewByCounter() {
    //只有从0增加1时需要启动摄像头。
    Log.d(TAG, "start-camera2-count-before=" + getCount());
    super.increment();
    Log.d(TAG, "start-camera2-count-after=" + getCount());
  }

  /**
   * Lowers the count by one; the base class decides when doSomethingRelease runs.
   */
  public void stopPreviewByCounter() {
    //只有从1减少到0时需要释放摄像头。
    Log.d(TAG, "stop-camera2-count-before=" + getCount());
    super.decrement();
    Log.d(TAG, "stop-camera2-count-after=" + getCount());
  }

  /**
   * Typed variants pass the Type tag through to the base counter so it can track users of the
   * camera per type.
   */
  public void startPreviewByCounter(Type type) {
    Log.d(TAG, "start-camera2-count-before=" + getCount() + ", type = " + type);
    super.increment(type);
    Log.d(TAG, "start-camera2-count-after=" + getCount() + ", type = " + type);
  }

  public void stopPreviewByCounter(Type type) {
    Log.d(TAG, "stop-camera2-count-before=" + getCount() + ", type = " + type);
    super.decrement(type);
    Log.d(TAG, "stop-camera2-count-after=" + getCount() + ", type = " + type);
  }

  /**
   * Refreshes the cached camera sizes and characteristics. When nothing holds the camera and mcu
   * reports a phone camera, it does this through a short count cycle; otherwise it calls
   * updateSupportSize directly.
   */
  public void startCameraToGetData() {
    if (System.currentTimeMillis() - getDataTimeFilter < 500) {
      Log.d(TAG, "获取临时数据频发拦截");
      return;
    }
    getDataTimeFilter = System.currentTimeMillis();

    // With a zero count the increment reaches doSomethingInitialize, which sees isOnlyGetDataFlag,
    // refreshes the sizes and decrements again without opening the device.
    if (this.getCount() <= 0 && mcu.isPhoneCamera()) {
      this.isOnlyGetDataFlag = true;
      this.startPreviewByCounter();
    } else {
      this.updateSupportSize();
    }
  }

  /**
   * Release hook: closes the device and its readers, then stops the watchdog loop.
   */
  @Override
  public void doSomethingRelease() {
    releaseCamera();
    stopCheckCameraStatus();
  }

  /**
   * Open hook. It refreshes characteristics, fits the configured sizes to the camera, writes them
   * back into CameraParam, then opens the device unless only data was requested. Event code 3142
   * is posted before any camera work.
   */
  @Override
  public void doSomethingInitialize() {
    EventBusCustom.post(3142);

    updateSupportSize();
    CameraParam cameraParam = mcu.getCameraParam();
    // getSupportSize falls back to the 480P constant when there is no exact match. For example, a
    // configured 1366x768 that the camera lacks comes back as size480P and then overwrites
    // cameraParam.
    transSize = getSupportSize(cameraParam.width, cameraParam.height);
    recordSize = getSupportSize(cameraParam.recordWidth, cameraParam.recordHeight);
    Log.d(TAG, "Camera2 trains size: " + transSize + ", record size: " + recordSize);
    // The transmit size is written back only when the camera2 setting is on, while the record size
    // is always written back.
    if (transSize != null && mcu.getMcuShareDate().isbWhetherUserCamera2()) {
      cameraParam.width = transSize.getWidth();
      cameraParam.height = transSize.getHeight();
    }
    if (recordSize != null) {
      cameraParam.recordWidth = recordSize.getWidth();
      cameraParam.recordHeight = recordSize.getHeight();
    }

    if (this.isOnlyGetDataFlag) {
      this.stopPreviewByCounter();
      this.isOnlyGetDataFlag = false;
    } else {
      openCamera();
      Utils.updateBitrate(context);
    }
  }

  /**
   * Reopens the camera in place while the count is positive. The teardown matches _releaseCamera
   * except that needRemoveSurface, resolution restore and IR/night-vision reset are left alone. It
   * then re-selects sizes and opens again without touching the count.
   */
  public void refreshCamera() {
    if (mcu == null) {
      return;
    }
    if (this.getCount() > 0) {
      Log.e(TAG, "refreshCamera");

      Log.d(TAG, "--- releaseCamera --- 释放资源");

      try {
        if (cameraCaptureSession != null) {
          cameraCaptureSession.close();
          cameraCaptureSession = null;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        if (cameraDevice != null) {
          cameraDevice.close();
          cameraDevice = null;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        if (transImageRender != null) {
          transImageRender.close();
          transImageRender = null;
        }
        if (recordImageRender != null) {
          recordImageRender.close();
          recordImageRender = null;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        if (takePictureRender != null) {
          takePictureRender.close();
          takePictureRender = null;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      takePictureSize = null;
      stopBackgroundThread();

      currentZoom = 0;
      isFlashLight = false;
      isRun = false;
      surfaceHolder = null;
      videoCallHolder = null;
      mediaRecorderSurface = null;
      isOnlyBackCamera = false;
      startSystemPreviewFilter = 0;
      stopCheckCameraStatus();

      // Unlike doSomethingInitialize, this path needs both fitted sizes to be non-null and then
      // writes both back unconditionally; if either is null the camera stays closed.
      updateSupportSize();
      CameraParam cameraParam = mcu.getCameraParam();
      transSize = getSupportSize(cameraParam.width, cameraParam.height);
      recordSize = getSupportSize(cameraParam.recordWidth, cameraParam.recordHeight);
      if (transSize != null && recordSize != null) {
        cameraParam.width = transSize.getWidth();
        cameraParam.height = transSize.getHeight();
        cameraParam.recordWidth = recordSize.getWidth();
        cameraParam.recordHeight = recordSize.getHeight();

        if (this.isOnlyGetDataFlag) {
          this.stopPreviewByCounter();
          this.isOnlyGetDataFlag = false;
        } else {
          openCamera();
        }
      } else {
        Log.e(TAG, "get support size is null!!!");
      }
    }
  }

  /**
   * Only the first call, while context is still null, stores the application context and builds
   * the handler and keys. Later calls ignore their argument. Every call returns the singleton.
   */
  public Camera2Proxy init(Context context) {
    if (this.context == null) {
      this.context = context.getApplicationContext();
      mcu = (MCUApplication) context.getApplicationContext();
      operateHandler = new Handler(operateHandlerCallBack);
      // hasSurfaceCountList marks devices where the JPEG surface is added to the session only
      // while a photo is pending (see setPreviewCaptureParam).
      this.hasSurfaceCountList = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_HAS_SURFACE_COUNT_LIMIT, false);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        this.PIXSMART_EISFEATURE_EISENABLE = new CaptureRequest.Key<Integer>("com.pixsmart.eisfeature.eisEnable", Integer.class);
        this.PIXSMART_EISFEATURE_SUPEREIS = new CaptureRequest.Key<Integer>("com.pixsmart.eisfeature.superEIS", Integer.class);
        this.PIXSMART_EISFEATURE_IMEI = new CaptureRequest.Key<byte[]>("com.pixsmart.eisfeature.getIMEIData", byte[].class);
      }
    }
    return Camera2Proxy.getInstance();
  }

  /**
   * 适配用户配置的采集分辨率，兼容480P
   */
  private Size getSupportSize(int width, int height) {
    if (outputSizes == null) {
      return null;
    }

    for (Size outputSize : outputSizes) {
      if (outputSize.getWidth() == width && outputSize.getHeight() == height) {
        return outputSize;
      }
    }
    return MediaSettingUtils.size480P;
  }

  /**
   * Scans the camera ids, takes the first one that matches the configured camera index, and caches
   * its characteristics, id, fps ranges, zoom limits, stabilization support and size lists. A
   * second pass fills VideoMeetingCameraHelper's front and back resolution lists when either is
   * missing.
   */
  public void updateSupportSize() {
    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    // Starts as an empty array, so a CameraAccessException from getCameraIdList leaves both loops
    // with nothing to do.
    String[] idList = {};
    try {
      idList = cameraManager.getCameraIdList();
    } catch (CameraAccessException e) {
      Log.e(TAG, "", e);
    }

    // A non-null id from DeviceManager overrides the facing-based selection below.
    String camera2Index = DeviceManager.getCamera2Index(idList, mcu.getCameraIndex());

    for (String id : idList) {
      Log.i(TAG, "id = " + id);
      CameraCharacteristics tempCameraCharacteristics;
      try {
        tempCameraCharacteristics = cameraManager.getCameraCharacteristics(id);
      } catch (Exception e) {
        Log.e(TAG, "getCameraCharacteristics error = ", e);
        continue;
      }
      Integer facing = tempCameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
      if (facing == null) {
        Log.e(TAG, "get lens facing is null. id: " + id);
        continue;
      }

      boolean isSupportTargetCamera = false;
      if (camera2Index != null) {
        // 指定了 camera2 id 时按 id 匹配
        if (id.equals(camera2Index)) {
          isSupportTargetCamera = true;
        }
      } else {
        // LENS_FACING_BACK：后置摄像头，LENS-FACING_FRONT：前置摄像头
        if ((mcu.getCameraIndex() == 0 || isOnlyBackCamera) && facing == CameraCharacteristics.LENS_FACING_BACK) {
          isSupportTargetCamera = true;
        } else if (mcu.getCameraIndex() == 1 && facing == CameraCharacteristics.LENS_FACING_FRONT) {
          isSupportTargetCamera = true;
        } else if (mcu.getCameraIndex() == 4) { // AF摄像头
          if (facing == CameraCharacteristics.LENS_FACING_BACK) {
            isSupportTargetCamera = !id.equals("0");
          } else if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
            isSupportTargetCamera = !id.equals("1");
          }
        }
      }

      if (!isSupportTargetCamera) {
        continue;
      }

      StreamConfigurationMap configs = tempCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
      if (configs == null) {
        Log.w(TAG, "map == null, continue.");
        continue;
      }

      //获取设备兼容情况
      supportLevel = this.isHardwareSupported(tempCameraCharacteristics);

      //不支持 Camera2 时直接返回
      if (!isSupportCamera2()) {
        return;
      }
      if (mcu.getCameraIndex() == 0 || isOnlyBackCamera) {
        Log.d(TAG, "-- Camera2 -- 后置摄像头");
      } else if (mcu.getCameraIndex() == 1) {
        Log.d(TAG, "-- Camera2 -- 前置摄像头");
      } else if (mcu.getCameraIndex() == 4) {
        Log.d(TAG, "-- Camera2 -- AF摄像头");
      }
      //获取一些有用参数
      cameraCharacteristics = tempCameraCharacteristics;
      //设置cameraID
      cameraId = id;
      fpsRanges = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
      Log.i(TAG, "fpsRanges = " + new Gson().toJson(fpsRanges));
      Float maxSize = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

      if (maxSize != null) {
        maxZoom = maxSize;
      }

      activeRect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
      availableVideoStabilization = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
      // Custom stabilization counts as supported only when both custom keys appear among the
      // available request keys. Below API 29 the key fields are null, getName throws, and the
      // catch leaves support false.
      if (DeviceManager.getUIGlobalFeature(IUIFeature.KEY_SPECIAL_VIDEO_STABILIZATION, false)) {
        try {
          List<CaptureRequest.Key<?>> availableCaptureRequestKeys = cameraCharacteristics.getAvailableCaptureRequestKeys();
          if (!availableCaptureRequestKeys.isEmpty()) {
            boolean hasQHVideoStabilization_EisEnable = false;
            boolean hasQHVideoStabilization_SuperEis = false;
            for (Iterator<CaptureRequest.Key<?>> it = availableCaptureRequestKeys.iterator(); it.hasNext(); ) {
              CaptureRequest.Key<?> key = it.next();
              if (key.getName().equals(PIXSMART_EISFEATURE_EISENABLE.getName())) {
                hasQHVideoStabilization_EisEnable = true;
              }
              if (key.getName().equals(PIXSMART_EISFEATURE_SUPEREIS.getName())) {
                hasQHVideoStabilization_SuperEis = true;
              }
            }
            isSupportQHVideoStabilization = hasQHVideoStabilization_EisEnable && hasQHVideoStabilization_SuperEis;
          }
        } catch (Exception e) {
          isSupportQHVideoStabilization = false;
        }

        String videoStabilization = mcu.getMcuShareDate().getVideoStabilizationType();
        boolean hasVideoStabilization = "video_stabilization_advance".equals(videoStabilization)
            || "video_stabilization_super".equals(videoStabilization);
        // A stored advance or super setting that the camera cannot honour is rewritten to none, so
        // setVideoStabilization later takes its default branch.
        if (hasVideoStabilization && !isSupportQHVideoStabilization) {
          mcu.getMcuShareDate().setVideoStabilizationType("video_stabilization_none");
        }
      }
      //获取分辨率信息，
      outputSizes = configs.getOutputSizes(SurfaceTexture.class);
      takePictureOutputSizes = configs.getOutputSizes(ImageFormat.JPEG);

      // 按配置将视频预览尺寸集合作为拍照尺寸集合
      if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_PICTURE_SIZES_FROM_VIDEO, false)) {
        takePictureOutputSizes = outputSizes;
      }


      Log.i(TAG, "outputSizes = " + new Gson().toJson(outputSizes));
      Log.i(TAG, "takePictureOutputSizes = " + new Gson().toJson(takePictureOutputSizes));
      //将分辨率对象从高到低进行排序，便于查找最大值
      sortOrderDESC(takePictureOutputSizes);
      break;
    }
    // The size list just read is stored for the side the current index names (0 and 4 count as
    // back). The loop then reads any side still missing from the first camera of that facing; a
    // missing map skips that id.
    if (VideoMeetingCameraHelper.getInstance(context).getCamera2FrontResolutionList() == null
        || VideoMeetingCameraHelper.getInstance(context).getCamera2BackResolutionList() == null) {
      if (mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 4) {
        if (VideoMeetingCameraHelper.getInstance(mcu).getCamera2BackResolutionList() == null) {
          VideoMeetingCameraHelper.getInstance(mcu).setCamera2BackResolutionList(outputSizes);
        }
      } else if (mcu.getCameraIndex() == 1) {
        if (VideoMeetingCameraHelper.getInstance(mcu).getCamera2FrontResolutionList() == null) {
          VideoMeetingCameraHelper.getInstance(mcu).setCamera2FrontResolutionList(outputSizes);
        }
      }
      for (String id : idList) {
        CameraCharacteristics tempCameraCharacteristics;
        try {
          tempCameraCharacteristics = cameraManager.getCameraCharacteristics(id);
        } catch (Exception e) {
          Log.e(TAG, "getCameraCharacteristics error = ", e);
          continue;
        }
        Integer facing = tempCameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        if (facing == null) {
          Log.e(TAG, "get lens facing is null. id: " + id);
          continue;
        }
        if (VideoMeetingCameraHelper.getInstance(mcu).getCamera2BackResolutionList() == null && facing == CameraCharacteristics.LENS_FACING_BACK) {
          StreamConfigurationMap configs = tempCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
          if (configs == null) {
            Log.w(TAG, "map == null, continue.");
            continue;
          }
          VideoMeetingCameraHelper.getInstance(mcu).setCamera2BackResolutionList(configs.getOutputSizes(SurfaceTexture.class));
        } else if (VideoMeetingCameraHelper.getInstance(mcu).getCamera2FrontResolutionList() == null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
          StreamConfigurationMap configs = tempCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
          if (configs == null) {
            Log.w(TAG, "map == null, continue.");
            continue;
          }
          VideoMeetingCameraHelper.getInstance(mcu).setCamera2FrontResolutionList(configs.getOutputSizes(SurfaceTexture.class));
        }
      }
    }
  }

  /**
   * Without the CAMERA permission it only shows a toast and returns, so neither the background
   * thread nor the watchdog starts. Otherwise the watchdog is started in finally even when
   * openCamera throws.
   */
  private void openCamera() {
    CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      Toast.makeText(context, "请授予相机权限", Toast.LENGTH_SHORT).show();
      return;
    }
    try {
      startBackgroundThread();

      Log.i(TAG, "cameraId = " + cameraId);
      // Asynchronous: the result arrives on backgroundHandler through stateCallback.onOpened or
      // onError.
      cm.openCamera(cameraId, stateCallback, backgroundHandler);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      this.startCheckCameraStatus();
    }
  }

  /**
   * Recovery for the watchdog when no preview activity exists. It wakes the screen if it is off
   * (the wake lock is released right after acquire), disables the keyguard and asks Utils to
   * restart the application.
   */
  public void wakeUpAndUnlock() {
    PowerManager pm = (PowerManager) mcu.getSystemService(Context.POWER_SERVICE);
    if (!pm.isScreenOn()) {
      PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "mcu bright");
      wl.acquire(20000);  //点亮屏幕
      wl.release();
    }

    KeyguardManager km = (KeyguardManager) mcu.getSystemService(Context.KEYGUARD_SERVICE);
    KeyguardManager.KeyguardLock kl = km.newKeyguardLock("mcu unLock");
    kl.reenableKeyguard();
    kl.disableKeyguard();
    Utils.reStartApp(mcu);
  }

  /**
   * Writes the string to a new file named with a timestamp under MCU_PATH_LOG, creating the
   * directory if needed. It does nothing when external storage is not mounted, and write errors
   * are only printed.
   */
  private void saveLog(String sResult) {
    String sFileName = "Camera2Proxy" + "-" + BVTimeUtils.getCurrentTime("yyyy_MMdd_HHmmss") + ".log";
    String status = Environment.getExternalStorageState();
    if (status.equals(Environment.MEDIA_MOUNTED)) {
      String sPath = MCUPath.MCU_PATH_LOG;
      File filePath = new File(sPath);
      if (!filePath.exists()) {
        filePath.mkdirs();
      }
      try {
        FileOutputStream out = new FileOutputStream(sPath + "/" + sFileName);
        out.write(sResult.getBytes());
        out.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * Returns the size with the largest area that DeviceManager does not intercept. The 1080x1920
   * default is returned only for a null or empty array or when every size is intercepted. For
   * example, with 4000x3000 intercepted and 1920x1080 allowed the result is 1920x1080.
   */
  private Size getMaxSize(Size[] sizes) {
    Size rs = new Size(1080, 1920);
    if (sizes == null || sizes.length == 0) {
      return rs;
    }
    for (int i = 0, size = 0; i < sizes.length; i++) {

      //跳过设备配置拦截的尺寸
      if (DeviceManager.interceptCameraAction(ICameraFeature.Action.GET_MAX_SIZE, sizes[i].getWidth(), sizes[i].getHeight())) {
        continue;
      }

      if (size < sizes[i].getWidth() * sizes[i].getHeight()) {
        rs = sizes[i];
        size = sizes[i].getWidth() * sizes[i].getHeight();
      }
    }
    return rs;
  }

  public float getMaxZoom() {
    return maxZoom;
  }

  /**
   * Builds both YUV readers. rotateDegree is read once here, so a changed camera index or rotation
   * takes effect only when the readers are rebuilt. With a null handler each listener runs on the
   * looper of the thread that creates the readers, which is the background thread when called from
   * onOpened.
   */
  private void setPreviewImageRender() {
    Log.i(TAG, "w = " + transSize.getWidth() + ", h = " + transSize.getHeight());
    int maxImages = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_IMAGE_READER_MAX_IMAGES, 2);
    final int rotateDegree = getRotateDegree();
    transImageRender = ImageReader.newInstance(transSize.getWidth(), transSize.getHeight(), ImageFormat.YUV_420_888, maxImages);
    transImageRender.setOnImageAvailableListener(reader -> {
      try {
        // acquireLatestImage discards older queued frames. Every path below closes the image,
        // because a reader that holds maxImages frames cannot hand out more.
        Image image = reader.acquireLatestImage();
        if (image == null) {
          return;
        }
        if (image.getFormat() != ImageFormat.YUV_420_888) {
          image.close();
          return;
        }
        // Refreshed before the gating checks, so the watchdog counts the camera as alive even
        // while frames are discarded.
        lGetPreviewBufferTime = SystemClock.elapsedRealtime();
        if (mcu.getConnection() == null || mcu.getMcuShareDate() == null) {
          image.close();
          return;
        }
        // Platform 0 needs bit 0 of the PU device media direction, and platform 1 needs bit 0 of
        // the 28181 media direction; other platforms are not gated. For example, a mediaDir of 2
        // has bit 0 clear, so the frame is dropped.
        boolean bvcuDisable = mcu.getMcuShareDate().getPlatformIndex() == 0 && (mcu.getPUDeviceinfo() == null || (mcu.getPUDeviceinfo().getMediaDir() & 1) == 0);
        boolean bv28181Disable = mcu.getMcuShareDate().getPlatformIndex() == 1 && (mcu.getI28181MediaDir() & 1) == 0;
        if (bvcuDisable || bv28181Disable) {
          image.close();
          return;
        }
        if (transHandler == null) {
          transHandler = new ImageReaderHandler(mcu);
        }
        try {
          // The bytes are copied out and the image closed before the slower rotation and dispatch,
          // which frees the reader slot early.
          byte[] yuvData = transHandler.getYuvData(image);
          image.close();
          // Timestamp in microseconds: (elapsedRealtime ms + boot time) * 1000, so 5000 + 1000
          // gives 6,000,000.
          inputVideoData(rotateDegree, yuvData, yuvData.length, ((SystemClock.elapsedRealtime() + mcu.getBootTime()) * 1000)
              , transHandler.getWidth(), transHandler.getHeight());
        } catch (Exception e) {
          Log.e(TAG, "", e);
        }
      } catch (Exception e) {
        Log.w(TAG, "transImageRender onImageAvailable error: ", e);
      }
    }, null);

    Log.i(TAG, "rw = " + recordSize.getWidth() + ", rh = " + recordSize.getHeight());
    recordImageRender = ImageReader.newInstance(recordSize.getWidth(), recordSize.getHeight(), ImageFormat.YUV_420_888, maxImages);
    recordImageRender.setOnImageAvailableListener(reader -> {
      try {
        Image image = reader.acquireLatestImage();
        if (image == null) {
          return;
        }
        if (image.getFormat() != ImageFormat.YUV_420_888) {
          image.close();
          return;
        }
        lGetPreviewBufferTime = SystemClock.elapsedRealtime();
        if (mcu.getConnection() == null) {
          image.close();
          return;
        }
        //录制,预录,平台观看操作,本地车牌识别,人脸识别可以被正常获取图片.
        if (!mcu.getMPUApplication().getMpuShareDate().isRecord()
            && !mcu.getMPUApplication().getMpuShareDate().isPreRecord()
            && mcu.getVideoPreviewActivity() == null
            && !mcu.getMcuShareDate().getLocalCarLicensePlateParam().bEnable
            && !FaceHelper.getLocalFaceParam().bFaceCheck) {
          image.close();
          return;
        }

        if (recordHandler == null) {
          recordHandler = new ImageReaderHandler(mcu);
        }
        byte[] yuvData;
        try {
          yuvData = recordHandler.getYuvData(image);
          image.close();
        } catch (Exception e) {
          Log.e(TAG, "", e);
          return;
        }

        //当分辨率被调整时，即时读取当前的分辨率并赋值
        if (recordHandler.getWidth() != recordSize.getWidth() || recordHandler.getHeight() != recordSize.getHeight()) {
          mcu.getCameraParam().recordWidth = recordHandler.getWidth();
          mcu.getCameraParam().recordHeight = recordHandler.getHeight();
        }

        int wid = recordHandler.getWidth();
        int hig = recordHandler.getHeight();

        // Uses its own buffer and the ...2 rotation routines, separate from the transmit path's
        // rotateData and YUV420Rotate.
        if (rotateDegree != 0) { // 不需要旋转角度就不旋转了，提升点性能
          if (recordRotateData == null || recordRotateData.length != yuvData.length) {
            recordRotateData = new byte[yuvData.length];
            BVCU.getSDK().YUV420RotateInit2(wid, hig);
          }
          BVCU.getSDK().YUV420Rotate2(yuvData, wid, hig, recordRotateData, wid, hig, 0, rotateDegree, false);
          yuvData = recordRotateData;

          // A 90 or 270 degree turn swaps the dimensions, so a 1280x720 frame leaves as 720x1280.
          if (rotateDegree % 180 == 90) {
            int temp = wid;
            wid = hig;
            hig = temp;
          }
        }
        // Callbacks get the rotated frame before inputRecordVideoData applies the filterCount
        // drop.
        for (PreviewDetectCallback callback : detectCallbackList) {
          callback.onDetect(yuvData, wid, hig);
        }
        inputRecordVideoData(yuvData, yuvData.length, ((SystemClock.elapsedRealtime() + mcu.getBootTime()) * 1000), wid, hig);
      } catch (Exception e) {
        Log.w(TAG, "recordImageRender onImageAvailable error: ", e);
      }
    }, null);
  }

  /**
   * Rotates when needed, draws the transmit OSD, then hands the frame to the sink for
   * platformIndex 0 to 3. Any other index draws OSD and sends the frame nowhere. length stays
   * valid after rotation because rotateData always has the same length as the source.
   */
  private void inputVideoData(int rotateDegree, byte[] yuvData, int length, long timestamp, int wid, int hig) {
    //不需要旋转时直接使用原图
    if (rotateDegree != 0) {
      //YUV旋转
      if (rotateData == null || rotateData.length != yuvData.length) {
        rotateData = new byte[yuvData.length];
        BVCU.getSDK().YUV420RotateInit(wid, hig);
      }
      BVCU.getSDK().YUV420Rotate(yuvData, wid, hig, rotateData, wid, hig, 0, rotateDegree, false);
      yuvData = rotateData;

      if (rotateDegree % 180 == 90) {
        int temp = wid;
        wid = hig;
        hig = temp;
      }
    }
    PUCore.getSDK().renderOSD(yuvData, wid, hig, false);

    //平台BVCU的绑定
    if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
      BVCU.getData().inputVideoData(yuvData, length, timestamp, wid, hig);
      //28181的绑定
    } else if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
      BV28181.getData().inputVideoData(yuvData, length, timestamp, wid, hig);
    } else if (mcu.getMcuShareDate().getPlatformIndex() == 2) {
      BVRtspServer.inputVideoData(yuvData, length, timestamp, wid, hig);
    } else if (mcu.getMcuShareDate().getPlatformIndex() == 3) {
      // BVRtmp takes width and height before the timestamp, unlike the other sinks.
      BVRtmp.inputVideoData(yuvData, length, wid, hig, timestamp);
    }
  }

  /**
   * Skips the first filterCount frames of each session, then draws the record OSD and passes the
   * frame to the PUCore recorder.
   */
  private void inputRecordVideoData(byte[] yuvData, int length, long timestamp, int wid, int hig) {
    if (filterCount > 0) {
      filterCount--;
      return;
    }
    PUCore.getSDK().renderOSD(yuvData, wid, hig, true);

    //MPU录像的绑定
    PUCore.getSDK().inputVideoData(yuvData, length, timestamp, wid, hig);
  }

  /**
   * 获取当前摄像头的旋转角度
   */
  public int getRotateDegree() {
    int cameraIndex = mcu.getCameraIndex();
    return getRotateDegree(cameraIndex);
  }

  /**
   * The angle comes from DeviceManager per camera index, adjusted by the phone-camera degree-fix
   * setting.
   */
  public int getRotateDegree(int cameraIndex) {
    int rotateDegree = DeviceManager.getCamera2Rotation(cameraIndex, mcu.getMcuShareDate().isPhoneCameraDegreeFix());
    Log.i(TAG, "rotateDegree = " + rotateDegree);
    return rotateDegree;
  }

  /**
   * Replaces any earlier JPEG reader, so an older one stops delivering. The listener passes the
   * first plane's bytes (the encoded JPEG) to takePictureCallBack, which must be set before a
   * capture completes.
   */
  private void setTakePictureImageRender(int w, int h) {
    if (takePictureRender != null) {
      takePictureRender.close();
    }
    takePictureRender = ImageReader.newInstance(w, h, ImageFormat.JPEG, 1);
    takePictureRender.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {

      @Override
      public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        ByteBuffer mByteBuffer = image.getPlanes()[0].getBuffer();
        byte[] data = new byte[mByteBuffer.remaining()];
        mByteBuffer.get(data);

        takePictureCallBack.complete(data);
        image.close();
      }
    }, null);
  }

  public boolean isRestartCamera() {
    return isRestartCamera;
  }

  /**
   * Runs only when the watchdog feature is on. Every second it compares now with the last frame
   * time and ends quietly when the count drops to 0. Past 5000 ms it restarts: it stops
   * transmission, releases the camera if still counted, reopens through the counter or restarts
   * the app, and resumes recording if it was on. For example, last frame 10000 and now 15500 gives
   * 5500, so it restarts.
   */
  private void startCheckCameraStatus() {
    if (!DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_NEED_WATCHDOG, false)) {
      return;
    }

    Log.i(TAG, "start check camera status");
    bCheckCameraStatus = true;
    // Reset at start so the time spent opening the device is not counted as a stall.
    lGetPreviewBufferTime = SystemClock.elapsedRealtime();
    executorService.execute(new Runnable() {
      @Override
      public void run() {
        try {
          Log.i(TAG, "checkCameraStatus start = " + bCheckCameraStatus);

          isRestartCamera = false;
          while (bCheckCameraStatus) {
            long lDValue = SystemClock.elapsedRealtime() - lGetPreviewBufferTime;
            Log.i(TAG, "checkCameraStatus D-value = " + lDValue + ", CameraCount=" + getCount());

            if (getCount() == 0) {
              break;
            }

            if (lDValue > 5 * 1000) {
              String strLog = "Restart Camera D-value = " + lDValue;
              BVLog.Info(BVLog.MessageType.ACTION, strLog);
              isRestartCamera = true;
              break;
            }

            Thread.sleep(1000);
          }

          if (isRestartCamera) {
            boolean bFileMark = mcu.getMPUApplication().getStorageFileMark();
            Log.i(TAG, "checkCameraStatus isRecord:" + mcu.getMPUApplication().getMpuShareDate().isRecord()
                + ", bFileMark = " + bFileMark);
            boolean isRecording = false;

            // 1、关闭转发
            if (mcu.getMPUApplication().getMpuShareDate().isRecord()) {
              // Remembers that recording was on so step 4 can call StorageMgr again if recording
              // is off after the reopen, with the saved file mark restored first.
              StorageMgr.getInst().isRecord();
              isRecording = true;
            }
            Utils.closeTrans(mcu);
            Thread.sleep(500);

            // 2、释放相机
            if (getCount() > 0) {
              // reset and releaseCamera run only while the count is still positive, and the sleeps
              // space out the camera teardown and reopen.
              reset();
              releaseCamera();
              Thread.sleep(500);
            }

            // 3、拉起相机
            if (mcu.getVideoPreviewActivity() != null) {
              Log.i(TAG, "VideoPreviewActivity not null");
              startPreviewByCounter();
            } else {
              Log.i(TAG, "start app");
              wakeUpAndUnlock();
              Thread.sleep(500);
            }

            // 4、开始录像
            if (isRecording) {
              if (!mcu.getMPUApplication().getMpuShareDate().isRecord()) {
                Log.i(TAG, "checkCameraStatus reRecord!");
                mcu.getMPUApplication().setStorageFileMark(bFileMark);
                StorageMgr.getInst().isRecord();
              }
            }

            Thread.sleep(1000);
            isRestartCamera = false;
          }
        } catch (Exception e) {
          Log.i(TAG, "checkCameraStatus exception:", e);
        } finally {
          isRestartCamera = false;
        }

        Log.i(TAG, "checkCameraStatus End!");
      }
    });
  }

  /**
   * Only clears the loop flag; a running loop notices it at its next iteration.
   */
  private void stopCheckCameraStatus() {
    Log.i(TAG, "stop check camera status");

    bCheckCameraStatus = false;
    if (mCheckCameraStatusThread != null) {
      mCheckCameraStatusThread = null;
    }
  }

  /**
   * Combines display rotation with sensor orientation, subtracting for back lenses and adding for
   * front ones, modulo 360. For example, a sensor orientation of 90 with rotation 0 gives 90 for
   * either facing. It needs cameraCharacteristics from updateSupportSize.
   */
  public int getRotation(Activity activity) {
    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

    int sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
    Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
    int rotationAngle;
    if (lensFacing == null) {
      rotationAngle = 0;
    } else if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
      rotationAngle = (sensorOrientation - rotation + 360) % 360;
    } else {
      rotationAngle = (sensorOrientation + rotation) % 360;
    }
    Log.i(TAG, "rotationAngle=" + rotationAngle);
    return rotationAngle;
  }

  /**
   * Rebuilds the capture session. An existing session is stopped and closed and both YUV readers
   * are recreated first, then a TEMPLATE_RECORD request targets the readers and every surface
   * currently set. onConfigured applies fps, AF, flash and stabilization before starting the
   * repeating request.
   */
  private void setPreviewCaptureParam() {
    try {
      if (cameraCaptureSession != null) {
        cameraCaptureSession.stopRepeating();
        cameraCaptureSession.close();
        cameraCaptureSession = null;
        if (transImageRender != null) {
          transImageRender.close();
        }
        if (recordImageRender != null) {
          recordImageRender.close();
        }
        setPreviewImageRender();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // With no open device the readers may already be rebuilt, but no session is created.
    if (cameraDevice == null) {
      return;
    }

    try {
      /*
        TEMPLATE_PREVIEW : 创建预览的请求
        TEMPLATE_STILL_CAPTURE : 创建一个适合于静态影像捕获的请求，图像质量优先于帧速率。
        TEMPLATE_RECORD : 创建一个适合于录像录制的请求
        TEMPLATE_VIDEO_SNAPSHOT : 创建一个适合于在录制视频的同时拍摄照片的请求。
        TEMPLATE_ZERO_SHUTTER_LAG : 创建适用于零快门延迟的请求。 在不影响预览帧速率的情况下最大化图像质量。
        TEMPLATE_MANUAL : 创建一个适用于手动控制的请求，其中3A例程都被禁用，除了那些明确设置为请求。
       */
      captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
      // add render surface Target
      //需要移除surface的设备不添加数据读取surface
      if (!needRemoveSurface) {
        captureRequestBuilder.addTarget(transImageRender.getSurface());
        captureRequestBuilder.addTarget(recordImageRender.getSurface());
      }
      List<Surface> arrayList = new ArrayList<>();
      if (!needRemoveSurface) {
        arrayList.add(transImageRender.getSurface());
        arrayList.add(recordImageRender.getSurface());
      }
      // The JPEG surface is only a session output, never a repeating target. On surface-limited
      // devices it is added only while a photo is pending.
      if (!hasSurfaceCountList || isInTakePhoto) {
        arrayList.add(takePictureRender.getSurface());
      }

      if (surfaceHolder != null) {
        captureRequestBuilder.addTarget(surfaceHolder.getSurface());
        arrayList.add(surfaceHolder.getSurface());
      }
      if (mediaRecorderSurface != null) {
        captureRequestBuilder.addTarget(mediaRecorderSurface);
        arrayList.add(mediaRecorderSurface);
      }

      if (videoCallHolder != null) {
        captureRequestBuilder.addTarget(videoCallHolder.getSurface());
        arrayList.add(videoCallHolder.getSurface());
      }

      if (videoMeetingHolder != null) {
        Log.i(TAG, "add video meeting holder");
        captureRequestBuilder.addTarget(videoMeetingHolder.getSurface());
        arrayList.add(videoMeetingHolder.getSurface());
      }

      Log.i(TAG, "surface size=" + arrayList.size());

      filterCount = 6;

      // 设置输出流
      cameraDevice.createCaptureSession(arrayList, new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
          Log.e(TAG, " --- Camera2 onConfigured");
          cameraCaptureSession = session;
          // Random-frame mode asks for the widest available AE fps range; otherwise it uses a
          // fixed range at outputFrameRate, or 30 when that rate is 0 or CameraParam is missing.
          if (mcu.getMcuShareDate().isRandomFrame()) {
            if (fpsRanges != null && fpsRanges.length > 0) {
              int randomFpsIndex = getFpsRangeIndex(fpsRanges);
              Range randomFpsRange = fpsRanges[randomFpsIndex];
              Log.d(TAG, "randomFpsRange:" + randomFpsRange.getLower() + "~" + randomFpsRange.getUpper());
              captureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, randomFpsRange);
            } else {
              captureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(30, 30));
            }
          } else {
            if (mcu.getCameraParam() != null && mcu.getCameraParam().outputFrameRate != 0) {
              Log.d(TAG, "set fps = " + mcu.getCameraParam().outputFrameRate);
              captureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(mcu.getCameraParam().outputFrameRate,
                  mcu.getCameraParam().outputFrameRate));
            } else {
              captureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(30, 30));
            }
          }
          // Continuous-picture AF when the back-camera autofocus setting is on, one-shot AUTO
          // otherwise. The torch follows isFlashLight, so a flash state set earlier survives a
          // session rebuild.
          captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE
              , mcu.getMcuShareDate().isbBackCameraAutoFocus() ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_AUTO);
          captureRequestBuilder.set(CaptureRequest.FLASH_MODE
              , isFlashLight ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
          setVideoStabilization();
          captureRequest = captureRequestBuilder.build();
          // A progress above 1, from an earlier zoom or the base-zoom feature, goes through
          // digitalZoom, which re-applies the crop and starts repeating itself.
          if (currentZoom > 1) {
            int zoom = (int) currentZoom;
            digitalZoom(zoom);
          } else {
            startPreview();
          }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
          Log.e(TAG, " --- Camera2 Capture Request Failed!");
        }
      }, backgroundHandler);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Stores the callback, then chooses how to shoot. With an explicit size or on a surface-limited
   * device it fits the size, rebuilds the JPEG reader, restarts the session and marks a photo
   * pending, so startPreview captures once the new session runs. Otherwise it captures right away
   * with the current reader.
   */
  public void setTakePictureParam(int width, int height, TakePictureCallBack takePictureCallBack) {
    this.takePictureCallBack = takePictureCallBack;
    if (width != -1 && height != -1 || hasSurfaceCountList) {
      //当一个surface不被支持的情况下
      if (!isSupportedPhotoResolution(new Size(width, height))) {
        width = getMaxSize(takePictureOutputSizes).getWidth();
        height = getMaxSize(takePictureOutputSizes).getHeight();
      }
      mTakePictureWidth = width;
      mTakePictureHeight = height;
      setTakePictureImageRender(mTakePictureWidth, mTakePictureHeight);
      // On limited devices the flag must be set before restartPreview so the rebuilt session
      // includes the JPEG surface.
      if (hasSurfaceCountList) {
        isInTakePhoto = true;
      }
      restartPreview();
      isInTakePhoto = true;
    } else {
      takePicture();
    }

  }

  /**
   * Same flow as setTakePictureParam, but burstCount makes takePicture issue that many identical
   * still requests.
   */
  public void setTakePictureParamBurst(int count, int width, int height, TakePictureCallBack takePictureCallBack) {
    this.takePictureCallBack = takePictureCallBack;
    burstCount = count;
    if (width != -1 && height != -1 || hasSurfaceCountList) {
      //当一个surface不被支持的情况下
      if (!isSupportedPhotoResolution(new Size(width, height))) {
        width = getMaxSize(takePictureOutputSizes).getWidth();
        height = getMaxSize(takePictureOutputSizes).getHeight();
      }
      if (hasSurfaceCountList) {
        isInTakePhoto = true;
      }
      mTakePictureWidth = width;
      mTakePictureHeight = height;
      setTakePictureImageRender(mTakePictureWidth, mTakePictureHeight);
      restartPreview();
      isInTakePhoto = true;
    } else {
      takePicture();
    }
  }

  /**
   * Builds a TEMPLATE_STILL_CAPTURE request aimed only at the JPEG reader, with display-based
   * orientation, quality 100, continuous-picture AF, auto-flash AE and the current crop when
   * zoomed. It then captures once or in a burst. It needs an open device and session, and
   * exceptions are logged.
   */
  private void takePicture() {
    isInTakePhoto = false;
    try {

      CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

      // 获取设备方向
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      int rotation = windowManager.getDefaultDisplay().getRotation();
      // 根据设备方向计算设置照片的方向
      builder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATION.get(rotation));
      builder.set(CaptureRequest.JPEG_QUALITY, (byte) 100);//通用
      builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
      builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);

      // zoom
      if (currentZoom > 1) {
        builder.set(CaptureRequest.SCALER_CROP_REGION, currentRect);
      }

      // 输出到ImageReader
      builder.addTarget(takePictureRender.getSurface());
      mTakePictureWidth = takePictureRender.getWidth();
      mTakePictureHeight = takePictureRender.getHeight();
      //按配置在拍照前停止预览
      if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_STOP_PREVIEW_FOR_CAPTURE, true)) {
        cameraCaptureSession.stopRepeating();
        cameraCaptureSession.abortCaptures();
      }

      if (burstCount > 0) {
        List<CaptureRequest> captureRequests = new ArrayList<>();
        for (int i = 0; i < burstCount; i++) {
          CaptureRequest request = builder.build();
          captureRequests.add(request);
        }

        cameraCaptureSession.captureBurst(captureRequests, new CameraCaptureSession.CaptureCallback() {
          @Override
          public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            // Runs once per frame of the burst; when the count reaches 0 the session is rebuilt,
            // so a burst of 3 restarts after the third completion.
            burstCount--;
            //连拍完成之后直接请重新设置拍照参数
            if (burstCount == 0) {
              Log.d(TAG, " --- Camera2 TakePhoto Burst Success!");
              restartPreview();
            }
          }
        }, backgroundHandler);

      } else {
        cameraCaptureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
          @Override
          public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            Log.d(TAG, " --- Camera2 TakePhoto Success!");
            // A single shot restarts the session only when no surfaceHolder is set or a
            // system-preview holder has been set since the last release.
            if (surfaceHolder == null || startSystemPreviewFilter != 0) {
              restartPreview();
            }
          }

          @Override
          public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            Log.e(TAG, " --- Camera2 TakePhoto Failed!");

          }
        }, backgroundHandler);

      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.w(TAG, "takePicture error = ", e);
    }
  }

  /**
   * Clamps progress to 1..100 and shrinks the crop evenly from every side. For a 4000x3000 array
   * with maxZoom 4, minW=3000 and difW=15, so progress 100 crops 1500 from each side, leaving 1000
   * wide, which is exactly the 4x limit. It needs activeRect and maxZoom from updateSupportSize.
   */
  public void digitalZoom(int progress) {
    if (cameraDevice == null) {
      return;
    }
    if (captureRequestBuilder == null) {
      return;
    }

    int mZoom;
    if (progress > DIGITAL_ZOOM_PROGRESS_MAX) {
      mZoom = DIGITAL_ZOOM_PROGRESS_MAX;
    } else if (progress <= 0) {
      mZoom = 1;
    } else {
      mZoom = progress;
    }
    currentZoom = mZoom;
    Log.d(TAG, "handleZoom: mZoom: " + mZoom + " maxZoom：" + maxZoom);

    float minW = activeRect.width() - activeRect.width() / maxZoom;
    float minH = activeRect.height() - activeRect.height() / maxZoom;
    int difW = (int) (minW / 200);
    int difH = (int) (minH / 200);
    int cropW = difW * mZoom;
    int cropH = difH * mZoom;
    Log.d(TAG, "handleZoom: cropW: " + cropW + ", cropH: " + cropH);
    Rect rect = new Rect(activeRect.left + cropW, activeRect.top + cropH,
        activeRect.right - cropW, activeRect.bottom - cropH);
    Log.d(TAG, "digitalZoom - rect: " + rect);
    currentRect = rect;
    startPreview(rect);
  }

  /**
   * Works only when the camera reports a flash. It sets torch or off in the shared builder and
   * restarts repeating with a fresh build. isFlashLight changes only when the restart succeeds,
   * and the next session's onConfigured reapplies it.
   */
  public boolean openFlash(boolean isOn) {
    //start analyze flash support attribute.
    if (cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
      if (isOn) {
        captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
      } else {
        captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
      }
      try {
        cameraCaptureSession.stopRepeating();
        cameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
      } catch (CameraAccessException e) {
        e.printStackTrace();
        return false;
      }

      isFlashLight = isOn;
      //end analyze flash support attribute.
      return true;
    } else {
      return false;
    }
  }

  /**
   * Sets up the back camera with a display holder fixed at 1280x720 and a recorder surface,
   * releasing any running camera first. startPreview calls previewCompleteCallBack once the
   * repeating request starts, because mediaRecorderSurface is set.
   */
  public void setSurfaceHolder(SurfaceHolder holder
      , Surface recorderSurface
      , PreviewCompleteCallBack previewCompleteCallBack) {
    if (isRun) {
      resetAndRelease();
    }

    this.needRemoveSurface = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_NEED_REMOVE_SURFACE, false);

    this.isOnlyBackCamera = true;
    this.previewCompleteCallBack = previewCompleteCallBack;
    this.surfaceHolder = holder;
    this.mediaRecorderSurface = recorderSurface;
    this.surfaceHolder.setFixedSize(1280, 720);
    this.startPreviewByCounter();
  }

  /**
   * 设置系统预览使用的 SurfaceHolder
   *
   * @param surfaceHolder
   */
  public void setSurfaceHolderForSystemPreview(SurfaceHolder surfaceHolder) {
    if (System.currentTimeMillis() - startSystemPreviewFilter < 500) {
      return;
    }
    startSystemPreviewFilter = System.currentTimeMillis();
    Log.d(TAG, "---SurfaceHolderForSystemPreview");

    if (isRun) {
      //相机已经打开
      resetAndRelease();
      CameraParam cameraParam = mcu.getCameraParam();
      int recordWidth = cameraParam.recordWidth;
      int recordHeight = cameraParam.recordHeight;
      this.surfaceHolder = surfaceHolder;
      this.surfaceHolder.setFixedSize(recordWidth, recordHeight);
      this.startPreviewByCounter();
      super.increment();
    } else {
      CameraParam cameraParam = mcu.getCameraParam();
      int recordWidth = cameraParam.recordWidth;
      int recordHeight = cameraParam.recordHeight;
      this.surfaceHolder = surfaceHolder;
      this.surfaceHolder.setFixedSize(recordWidth, recordHeight);
      this.startPreviewByCounter();
    }
  }

  public SurfaceHolder getSurfaceHolder() {
    return surfaceHolder;
  }

  /**
   * 相机的关闭 开启需要一定的消耗，来自重启预览入口的设置预览参数是一种相对比较轻的方法
   */
  public void restartPreview() {
    mediaRecorderSurface = null;
    previewCompleteCallBack = null;
    Boolean bResetPhotoSize = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_RESTART_PREVIEW_SET_PHOTO_SIZE, false);
    if (bResetPhotoSize) {
      setTakePictureImageRender(mTakePictureWidth, mTakePictureHeight);
    }
    setPreviewCaptureParam();
  }

  public void resetVideoMeetingHolder() {
    videoMeetingHolder = null;
  }

  /**
   * A non-null holder is stored and, while counted, the session is rebuilt to include it. Null
   * removes the old holder from the repeating request only, which needs a previous holder while
   * counted; its surface stays a session output until the next rebuild.
   */
  public void setVideoMeetingHolder(SurfaceHolder holder) {
    if (holder != null) {
      videoMeetingHolder = holder;
      if (getCount() > 0) {
        setPreviewCaptureParam();
      }
    } else {
      if (getCount() > 0) {
        captureRequestBuilder.removeTarget(videoMeetingHolder.getSurface());
        captureRequest = captureRequestBuilder.build();
        startPreview();
      }
      videoMeetingHolder = null;
    }
  }

  /**
   * Releases without restoring resolution and reruns the initialize hook directly, so the count is
   * unchanged and updateSupportSize picks the camera for the current index. videoMeetingHolder is
   * not cleared by release, so it joins the new session.
   */
  public void switchVideoMeetingCamera() {
    _releaseCamera(false);
    stopCheckCameraStatus();
    doSomethingInitialize();
  }

  public void setVideoCallHolder(SurfaceHolder holder) {
    setVideoCallHolder(holder, -1);
  }

  /**
   * Delegates straight to addVideoCallHolder.
   */
  public void setVideoCallHolder(SurfaceHolder holder, long delayMillis) {
    addVideoCallHolder(holder);
  }

  /**
   * The holder is assigned after _releaseCamera, which clears videoCallHolder, so the reopened
   * session includes it.
   */
  public void switchVideoCallCamera(SurfaceHolder holder) {
    _releaseCamera(false);
    stopCheckCameraStatus();
    videoCallHolder = holder;

    doSomethingInitialize();
  }

  /**
   * Takes the holder out of the repeating request and restarts it; videoCallHolder must be set and
   * the field keeps its value.
   */
  public void removeVideoCallHolder() {
    captureRequestBuilder.removeTarget(videoCallHolder.getSurface());
    captureRequest = captureRequestBuilder.build();
    startPreview();
  }

  /**
   * While counted, it rebuilds the session with the holder; otherwise it stores the holder and
   * raises the count so the opening session picks it up.
   */
  public void addVideoCallHolder(SurfaceHolder holder) {
    if (this.getCount() > 0) {
      videoCallHolder = holder;
      setPreviewCaptureParam();
    } else {
      videoCallHolder = holder;
      this.startPreviewByCounter();
    }
  }

  /**
   * Starts repeating with the stored captureRequest after checking the session, builder, device
   * and isRun. A pending photo is taken right after, and a failure to start repeating skips it.
   */
  private void startPreview() {
    if (cameraCaptureSession == null) {
      return;
    }
    if (captureRequestBuilder == null) {
      return;
    }
    if (cameraDevice == null) {
      return;
    }
    if (!isRun) {
      Log.e(TAG, "startPreview but camera not open.");
      return;
    }
    try {
      cameraCaptureSession.setRepeatingRequest(captureRequest, captureCallback, backgroundHandler);

      // mediaRecorderSurface is set only by setSurfaceHolder, which also supplies
      // previewCompleteCallBack.
      if (mediaRecorderSurface != null) {
        previewCompleteCallBack.complete();
      }

    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    if (isInTakePhoto) {
      takePicture();
    }
  }

  /**
   * Stores the crop in the shared builder, so later builds keep it, and restarts repeating without
   * captureCallback. Unlike the other overload it does not check isRun.
   */
  private void startPreview(Rect rect) {
    if (cameraCaptureSession == null) {
      return;
    }
    if (captureRequestBuilder == null) {
      return;
    }
    if (cameraDevice == null) {
      return;
    }
    try {
      cameraCaptureSession.stopRepeating();
      captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
      captureRequest = captureRequestBuilder.build();
      cameraCaptureSession.setRepeatingRequest(captureRequest, null, backgroundHandler);
    } catch (CameraAccessException e) {
      e.printStackTrace();
    }
    if (isInTakePhoto) {
      takePicture();
    }
  }

  /**
   * Halts the repeating request but keeps the session and device open.
   */
  public void stopPreview() {
    if (cameraCaptureSession == null) {
      return;
    }
    if (captureRequestBuilder == null) {
      return;
    }
    if (cameraDevice == null) {
      return;
    }
    try {
      cameraCaptureSession.stopRepeating();
    } catch (CameraAccessException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the raw hardware level, logging its name, or -1 when the characteristic is missing;
   * isSupportCamera2 rejects only LEGACY and MIN_VALUE.
   */
  private int isHardwareSupported(CameraCharacteristics cameraCharacteristics) {
    Integer value = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
    if (value == null) {
      Log.e(TAG, "can not get INFO_SUPPORTED_HARDWARE_LEVEL");
      return -1;
    }
    switch (value) {
      case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED://有限支持
        Log.w(TAG, "hardware supported level:LEVEL_LIMITED");
        break;
      case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL://全部支持
        Log.w(TAG, "hardware supported level:LEVEL_FULL");
        break;
      case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY://不支持
        Log.w(TAG, "hardware supported level:LEVEL_LEGACY");
        break;
      case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
        Log.w(TAG, "hardware supported level:LEVEL_3");
        break;
      default:
        break;
    }
    return value;
  }

  /**
   * Creates the thread only when missing, so repeated opens reuse one thread until
   * stopBackgroundThread.
   */
  private void startBackgroundThread() {
    if (backgroundThread == null || backgroundHandler == null) {
      backgroundThread = new HandlerThread("Camera2Background");
      backgroundThread.start();
      backgroundHandler = new Handler(backgroundThread.getLooper());
    }
  }

  /**
   * quit drops any messages still queued on the thread; later detection-callback changes then
   * apply directly.
   */
  private void stopBackgroundThread() {
    if (backgroundThread != null) {
      backgroundThread.quit();
      backgroundThread = null;
      backgroundHandler = null;
    }
  }


  public void releaseCamera() {
    _releaseCamera(true);
  }

  /**
   * Closes the session, device, YUV readers and JPEG reader, each in its own try so one failure
   * does not skip the rest, and resets the per-open state. When isNeedRestoreRes is true the
   * stored resolutions are restored. Mono, IR-cut and night vision are always reset. The watchdog
   * is left running; doSomethingRelease stops it.
   */
  public void _releaseCamera(boolean isNeedRestoreRes) {
    Log.d(TAG, "--- releaseCamera --- 释放资源");

    Log.d(TAG, "isNeedRestoreRes:" + isNeedRestoreRes);

    try {
      if (cameraCaptureSession != null) {
        cameraCaptureSession.close();
        cameraCaptureSession = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if (cameraDevice != null) {
        cameraDevice.close();
        cameraDevice = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if (transImageRender != null) {
        transImageRender.close();
        transImageRender = null;
      }
      if (recordImageRender != null) {
        recordImageRender.close();
        recordImageRender = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if (takePictureRender != null) {
        takePictureRender.close();
        takePictureRender = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    takePictureSize = null;
    needRemoveSurface = false;
    stopBackgroundThread();

    currentZoom = 0;
    isFlashLight = false;
    isRun = false;
    surfaceHolder = null;
    videoCallHolder = null;
    mediaRecorderSurface = null;
    isOnlyBackCamera = false;
    startSystemPreviewFilter = 0;

    //恢复分辨率等参数
    if (isNeedRestoreRes) {
      MediaSettingUtils.checkRestoreResolution(mcu);
    }

    /*黑白模式*/
    PhlMgr.getInst().setOpenColorEffect(false);
    isModeMono = false;
    PhlMgr.getmPhl().closeIRCUT();
    int nightVisionIndex = mcu.getMPUApplication().getMpuShareDate().getNightVisionIndex();
    // The night-vision index changes only when it is non-zero and the device configures an off
    // index other than -1.
    if (nightVisionIndex != 0) {
      //获取关闭夜视的指标
      int nightVisionOffIndex = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_NIGHT_VISION_OFF_INDEX, -1);
      if (nightVisionOffIndex != -1) {
        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(nightVisionOffIndex);
      }
    }

  }

  /**
   * Returns the stored array itself, so callers share the sorted order and any later changes.
   */
  public android.util.Size[] getOutputSizes() {
    return outputSizes;
  }

  public android.util.Size[] getTakePictureSizes() {
    return takePictureOutputSizes;
  }

  public float getCurrentZoom() {
    return currentZoom;
  }

  public boolean isRun() {
    return isRun;
  }

  public boolean isFlashLight() {
    return isFlashLight;
  }

  public Size getTransSize() {
    return transSize;
  }

  /**
   * Human-readable level for display; -1 and the unset MIN_VALUE both read "Error".
   */
  public String getSupportLevel() {
    String result = "Error";
    switch (supportLevel) {
      case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
        result = "Limit(有限支持)";
        break;
      case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
        result = "Full(全部支持)";
        break;
      case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
        result = "Legacy(不支持)";
        break;
      case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
        result = "level3(完美支持)";
        break;
      default:
        break;
    }

    return result;
  }

  /**
   * False only before any camera was inspected or for LEGACY hardware.
   */
  public boolean isSupportCamera2() {
    Log.i(TAG, "supportLevel = " + supportLevel);
    if (supportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
        || supportLevel == Integer.MIN_VALUE) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * True when the standard stabilization ON mode is among the camera's modes; it is false before
   * updateSupportSize runs.
   */
  public boolean isSupportVideoStabilization() {
    if (availableVideoStabilization != null) {
      for (int type : availableVideoStabilization) {
        if (type == CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isSupportQHVideoStabilization() {
    return this.isSupportQHVideoStabilization;
  }

  /**
   * Passed to setRepeatingRequest by startPreview and only forwards to the base callback.
   */
  CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
      super.onCaptureStarted(session, request, timestamp, frameNumber);
    }
  };

  /**
   * Time of the last accepted tap; taps within 1000 ms of it are ignored.
   */
  long timeFocusFilter = 0;

  /**
   * Turns a view tap into a sensor metering area with a 10-unit half size and weight 1000 and
   * triggers AF there. It needs an open session.
   */
  public void touchFocus(int x, int y, int width, int height) {
    Log.d(TAG, "touchFocus-原始触点: X = " + x + " Y = " + y);
    if (System.currentTimeMillis() - timeFocusFilter > 1000) {
      Log.d(TAG, "---Camera2---start-Touch-Focus");
      timeFocusFilter = System.currentTimeMillis();
      MeteringRectangle focusArea = calcTapAreaForCamera2(cameraCharacteristics, 10, 1000, x, y, width, height);
      startControlAFRequest(focusArea, null);
    }
  }

  /**
   * 根据user的点击位置计算传感器坐标下的对焦区域
   *
   * @param rawX 触点在屏幕上的位置X
   * @param rawY 触点在屏幕上的位置Y
   * @return 新的区域
   */
  private MeteringRectangle calcTapAreaForCamera2(CameraCharacteristics mCameraCharacteristics
      , int tapAreaRatio, int meterWeight, int rawX, int rawY, int width, int height) {
    //1、获取Sensor的有效区域
    Rect cropRegion = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    Log.d(TAG, "touchFocus " + "active Rect:" + cropRegion.toString());
    //2、屏幕坐标转换为Sensor坐标，屏幕与传感器方向相差90度
    float x = rawY;
    float y = (width - rawX);
    Log.d(TAG, "touchFocus-坐标转换: " + x + ", " + y);
    //按比例换算到传感器尺寸
    int focusX = (int) (x / height * cropRegion.right);
    int focusY = (int) (y / width * cropRegion.bottom);
    Log.d(TAG, "touchFocus-大小转换： " + focusX + ", " + focusY);
    //3、以计算的点为中心截取一个矩形，并限制在传感器区域内
    int left = clamp(focusX - tapAreaRatio, 0, cropRegion.right);
    int top = clamp(focusY - tapAreaRatio, 0, cropRegion.bottom);
    // The lower bound of focusX/focusY keeps right and bottom from falling below the centre near
    // the array edge.
    int right = clamp(focusX + tapAreaRatio, focusX, cropRegion.right);
    int bottom = clamp(focusY + tapAreaRatio, focusY, cropRegion.bottom);
    Rect rect = new Rect(left, top, right, bottom);
    Log.d(TAG, "touchFocus-转换rect ：" + rect.toString());
    return new MeteringRectangle(rect, meterWeight);
  }

  /**
   * 开始触摸聚焦
   *
   * @param area     聚焦区域，本区域除了要被AF使用，还要被AE使用
   * @param callback 回调
   */
  private void startControlAFRequest(MeteringRectangle area, CameraCaptureSession.CaptureCallback callback) {
    Log.d(TAG, "touchFocus：" + area);
    MeteringRectangle[] array = {area};
    captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, array);
    captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, array);

    try {
      cameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
    } catch (CameraAccessException e) {
      e.printStackTrace();
    }

    captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
    try {
      cameraCaptureSession.capture(captureRequestBuilder.build(), callback, backgroundHandler);
    } catch (CameraAccessException e) {
      e.printStackTrace();
    }
  }

  /**
   * 从大到小排序
   *
   * @param sizes Size 数组
   */
  private void sortOrderDESC(android.util.Size[] sizes) {
    android.util.Size temp;
    for (int i = 0; i < sizes.length; i++) {
      for (int j = 0; j < sizes.length - i - 1; j++) {
        if (sizes[j].getWidth() * sizes[j].getHeight() < sizes[j + 1].getWidth() * sizes[j + 1].getHeight()) {
          temp = new android.util.Size(sizes[j].getWidth(), sizes[j].getHeight());
          sizes[j] = sizes[j + 1];
          sizes[j + 1] = temp;
        }
      }
    }
  }

  /**
   * Exact 3840x2160 match, and false whenever the device feature turns 4K off (on by default).
   */
  public boolean isSupport4KOutput() {

    if (!DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_SUPPORT_4K, true)) {
      return false;
    }

    if (outputSizes == null) {
      return false;
    }

    for (int i = 0; i < outputSizes.length; ++i) {
      if (outputSizes[i].getWidth() == 3840
          && outputSizes[i].getHeight() == 2160) {
        return true;
      }
    }
    return false;
  }

  /**
   * Exact 2560x1440 match, gated the same way by the 2K feature.
   */
  public boolean isSupport2KOutput() {

    if (!DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_SUPPORT_2K, true)) {
      return false;
    }
    if (outputSizes == null) {
      return false;
    }

    for (Size outputSize : outputSizes) {
      if (outputSize.getWidth() == 2560 && outputSize.getHeight() == 1440) {
        return true;
      }
    }
    return false;
  }

  public boolean isSupport1080POutput() {
    if (outputSizes == null) {
      return false;
    }

    for (int i = 0; i < outputSizes.length; ++i) {
      if (outputSizes[i].getWidth() == 1920
          && outputSizes[i].getHeight() == 1080) {
        return true;
      }
    }
    return false;
  }

  public boolean isSupport720POutput() {
    if (outputSizes == null) {
      return false;
    }

    for (Size outputSize : outputSizes) {
      if (outputSize.getWidth() == 1280
          && outputSize.getHeight() == 720) {
        return true;
      }
    }
    return false;
  }

  /**
   * Any size whose area exceeds 2,073,600 (1920x1080); 2560x1440 at 3,686,400 qualifies.
   */
  public boolean isOver1080POutput() {
    if (outputSizes == null) {
      return false;
    }

    for (int i = 0; i < outputSizes.length; ++i) {
      if (outputSizes[i].getWidth() * outputSizes[i].getHeight() > 1920 * 1080) {
        return true;
      }
    }
    return false;
  }

  public boolean isSupportedResolution(Size size) {

    if (outputSizes == null) {
      return false;
    }

    for (int i = 0; i < outputSizes.length; ++i) {
      if (size.getWidth() == outputSizes[i].getWidth() && size.getHeight() ==
          outputSizes[i].getHeight()) {
        return true;
      }
    }

    return false;
  }

  public boolean isSupportedPhotoResolution(Size size) {

    if (takePictureOutputSizes == null) {
      return false;
    }

    for (int i = 0; i < takePictureOutputSizes.length; ++i) {
      if (size.getWidth() == takePictureOutputSizes[i].getWidth() && size.getHeight() ==
          takePictureOutputSizes[i].getHeight()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Walks outputSizes in their stored order and returns the first size that the encoders accept,
   * stopping with null on reaching 1920x1080. For [3840x2160 rejected, 2560x1440 accepted,
   * 1920x1080] the answer is 2560x1440.
   */
  public Size getResolutionBetween1080PAnd4KBiggest() {
    if (isOver1080POutput()) {
      for (int i = 0; i < outputSizes.length; ++i) {
        if (outputSizes[i].getWidth() == 1920 && outputSizes[i].getHeight() == 1080) {
          return null;
        } else {
          if (isAvailableResolution(outputSizes[i])) {
            return outputSizes[i];
          }
        }
        Log.d(TAG, "getResolutionBetween1080PAnd4KBiggest: 不支持分辨率-> " + outputSizes[i].getWidth() + "x" + outputSizes[i].getHeight());
      }
    }
    return null;
  }

  /**
   * Reads the first back camera (index 0) or front camera (index 1) and reports its sizes, fps
   * ranges and 1080P/2K/4K flags. Any other index, or no match, returns null.
   */
  public CameraParamInnerCamera2 getCameraParam(int cameraIndex) {
    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    String[] idList = {};
    try {
      idList = cameraManager.getCameraIdList();
    } catch (CameraAccessException e) {
      e.printStackTrace();
    }
    StreamConfigurationMap configs = null;
    CameraCharacteristics tempCameraCharacteristics = null;

    for (String id : idList) {
      try {
        tempCameraCharacteristics = cameraManager.getCameraCharacteristics(id);
      } catch (CameraAccessException e) {
        e.printStackTrace();
        tempCameraCharacteristics = null;
        continue;
      }
      if (cameraIndex == 0 && tempCameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
        configs = tempCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
      } else if (cameraIndex == 1 && tempCameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
        configs = tempCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
      }
      if (configs == null) {
        continue;
      }

      CameraParamInnerCamera2 cameraParamInnerCamera2 = new CameraParamInnerCamera2();
      cameraParamInnerCamera2.outputsSize = configs.getOutputSizes(SurfaceTexture.class);
      cameraParamInnerCamera2.fpsRanges = tempCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
      Size[] cameraOutputSizes = cameraParamInnerCamera2.outputsSize;
      for (int i = 0; i < cameraOutputSizes.length; ++i) {
        if (cameraOutputSizes[i].getWidth() == 1920
            && cameraOutputSizes[i].getHeight() == 1080) {
          cameraParamInnerCamera2.isSupport1080P = true;
        }
        if (cameraOutputSizes[i].getWidth() == 2560 && cameraOutputSizes[i].getHeight() == 1440) {
          cameraParamInnerCamera2.isSupport2K = true;
        }
        if (cameraOutputSizes[i].getWidth() == 3840
            && cameraOutputSizes[i].getHeight() == 2160) {
          cameraParamInnerCamera2.isSupport4K = true;
        }
      }
      return cameraParamInnerCamera2;
    }
    return null;
  }

  /**
   * Passes the size to CoreSDK for H264 (0) and, when an H265 encoder exists, H265 (1); the size
   * is accepted only when both results add to 0.
   */
  public boolean isAvailableResolution(Size outputSize) {
    int numbitrate = CoreSDK.CheckMediaCodecParam(H264, outputSize.getWidth(), outputSize.getHeight());
    int num265 = 0;
    if (VideoCodec.isSupportH265Encoder()) {
      num265 = CoreSDK.CheckMediaCodecParam(H265, outputSize.getWidth(), outputSize.getHeight());
    }
    return numbitrate + num265 == 0;
  }

  /**
   * True when CONTROL_AF_MODE is among the camera's request keys; false before any camera is
   * cached.
   */
  public boolean isSupportAutoFocus() {
    if (cameraCharacteristics == null) {
      return false;
    }
    List<CaptureRequest.Key<?>> list = cameraCharacteristics.getAvailableCaptureRequestKeys();
    for (int i = 0; i < list.size(); i++) {
      CaptureRequest.Key<?> key = list.get(i);
      String sKey = key.getName();
      if (CaptureRequest.CONTROL_AF_MODE.getName().equals(sKey)) {
        return true;
      }
    }
    return false;
  }

  public boolean isModeMono() {
    return isModeMono;
  }

  /**
   * Records the state and forwards it to PhlMgr's colour effect.
   */
  public void setModeMono(boolean modeMono) {
    isModeMono = modeMono;
    PhlMgr.getInst().setOpenColorEffect(isModeMono);
  }

  /**
   * Duplicates are ignored. Posting to backgroundHandler applies the change on the thread where
   * the reader listener iterates the list.
   */
  public void addPreviewDetectCallback(PreviewDetectCallback callback) {
    if (backgroundHandler != null) {
      backgroundHandler.post(() -> {
        if (!detectCallbackList.contains(callback)) {
          detectCallbackList.add(callback);
        }
      });
    } else {
      if (!detectCallbackList.contains(callback)) {
        detectCallbackList.add(callback);
      }
    }
  }

  public void removePreviewDetectCallback(PreviewDetectCallback callback) {
    if (backgroundHandler != null) {
      backgroundHandler.post(() -> detectCallbackList.remove(callback));
    } else {
      detectCallbackList.remove(callback);
    }
  }

  /**
   * Index of the range with the widest span; the >= comparison lets a later tie win.
   * [15,15],[7,30],[15,30] gives spans 0,23,15 and index 1.
   */
  private int getFpsRangeIndex(Range[] fpsRanges) {
    int result = 0;
    int fpsRange = 0;
    for (int i = 0; i < fpsRanges.length; ++i) {
      Range temp = fpsRanges[i];
      if (((Integer) temp.getUpper()).intValue() - ((Integer) temp.getLower()).intValue() >= fpsRange) {
        fpsRange = ((Integer) temp.getUpper()).intValue() - ((Integer) temp.getLower()).intValue();
        result = i;
      }
    }
    return result;
  }

  /**
   * 设置相机帧内防抖动(预览或视频录制才有效,拍照情况下不生效)
   */
  private void setVideoStabilization() {
    try {
      String videoStabilization = mcu.getMcuShareDate().getVideoStabilizationType();
      if ("video_stabilization_normal".equals(videoStabilization)) {
        if (isSupportVideoStabilization()) {
          captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
        }
      } else if ("video_stabilization_advance".equals(videoStabilization)) {
        captureRequestBuilder.set(this.PIXSMART_EISFEATURE_EISENABLE, 1);
        captureRequestBuilder.set(this.PIXSMART_EISFEATURE_SUPEREIS, 0);
      } else if ("video_stabilization_super".equals(videoStabilization)) {
        captureRequestBuilder.set(this.PIXSMART_EISFEATURE_EISENABLE, 1);
        captureRequestBuilder.set(this.PIXSMART_EISFEATURE_SUPEREIS, 1);
      } else {
        if (isSupportVideoStabilization()) {
          captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
        }
        if (isSupportQHVideoStabilization()) {
          captureRequestBuilder.set(this.PIXSMART_EISFEATURE_EISENABLE, 0);
          captureRequestBuilder.set(this.PIXSMART_EISFEATURE_SUPEREIS, 0);

          String strIMEI = PhlMgr.getChildPhl().getUniqueCode();
          captureRequestBuilder.set(this.PIXSMART_EISFEATURE_IMEI, strIMEI.getBytes(StandardCharsets.UTF_8));
        }
      }

      // Both custom modes also send the UTF-8 device code and switch CONTROL_MODE to use scene
      // mode 13.
      if ("video_stabilization_advance".equals(videoStabilization)
          || "video_stabilization_super".equals(videoStabilization)) {
        String strIMEI = PhlMgr.getChildPhl().getUniqueCode();
        captureRequestBuilder.set(this.PIXSMART_EISFEATURE_IMEI, strIMEI.getBytes(StandardCharsets.UTF_8));
        captureRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, 13);
        captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE);
      }
    } catch (Exception e) {
      Log.e(TAG, "set video stabilization error", e);
    }
  }

  /**
   * Result holder filled by getCameraParam for one camera index.
   */
  public class CameraParamInnerCamera2 {
    public Size[] outputsSize;
    public Range[] fpsRanges;
    public boolean isSupport4K;
    public boolean isSupport2K;
    public boolean isSupport1080P;
  }

  /**
   * onOpened runs on backgroundHandler. It optionally resets IR and mono, applies the base zoom,
   * marks the camera running, builds the YUV readers and the JPEG reader (largest JPEG size unless
   * one is cached), then builds the session.
   */
  private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
    @Override
    public void onOpened(CameraDevice camera) {
      Log.d(TAG, " --- Camera2 Opened");
      // 复位到普通模式
      if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_OPEN_RESET_IR, true) && mcu.getVideoRecordSubActivity() == null) {
        PhlMgr.getInst().setOpenColorEffect(false);
        isModeMono = false;
        PhlMgr.getInst().initIr();
      }

      int baseZoomRate = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_BASE_ZOOM, -1);
      if (baseZoomRate != -1) {
        currentZoom = baseZoomRate;
      }
      // isRun must be true before the session starts, because startPreview refuses to run
      // otherwise.
      isRun = true;
      cameraDevice = camera;
      setPreviewImageRender();
      if (takePictureSize == null) {
        takePictureSize = getMaxSize(takePictureOutputSizes);
      }
      mTakePictureWidth = takePictureSize.getWidth();
      mTakePictureHeight = takePictureSize.getHeight();
      setTakePictureImageRender(takePictureSize.getWidth(), takePictureSize.getHeight());
      setPreviewCaptureParam();
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
      // Only logs; isRun and the device reference stay unchanged.
      Log.e(TAG, " --- Camera2 Disconnect");
    }

    @Override
    public void onError(CameraDevice camera, int error) {
      Log.e(TAG, " --- Camera2 Error[" + error + "] , " + camera);
      // Clearing isRun makes later startPreview calls return early until the next open.
      isRun = false;
    }

    @Override
    public void onClosed(CameraDevice camera) {
      isRun = false;
    }
  };

  /**
   * Called by startPreview after repeating starts while a recorder surface is set.
   */
  public interface PreviewCompleteCallBack {
    void complete();
  }

  /**
   * Receives the encoded JPEG bytes from the photo reader.
   */
  public interface TakePictureCallBack {
    void complete(byte[] bytes);
  }

  private Handler.Callback operateHandlerCallBack = new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      // Releases a running camera, stores the holder from msg.obj and raises the count so the
      // opening session includes it.
      if (msg.what == OPERATE_VIDEO_CALL_DELAY_START_PREVIEW) {
        if (isRun) {
          Log.d(TAG, "videoCALL-Camera2 释放资源");
          resetAndRelease();
        }
        Log.d(TAG, "videoCALL-Camera2 开启相机");
        videoCallHolder = (SurfaceHolder) msg.obj;
        startPreviewByCounter();
      }
      return false;
    }
  };

  private static class SingletonHolder {
    private static final Camera2Proxy instance = new Camera2Proxy();
  }

  /**
   * max is checked first, so when min exceeds max the result is max; clamp(5, 10, 3) returns 3.
   */
  private int clamp(int x, int min, int max) {
    if (x > max) return max;
    if (x < min) return min;
    return x;
  }
}
