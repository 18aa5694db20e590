/*
 * Runs the back camera through Camera2 so that each frame goes both to a preview surface and to a
 * YUV ImageReader, and feeds reader frames to a barcode ImageScanner. The call order is
 * getInstance, then initParam (which picks the camera and computes targetSize), then
 * setSurfaceHolder, then openCamera. Opening runs onOpened, which builds the reader and then the
 * capture session. The allowAnalysis flag lets only one frame at a time reach the scanner, which
 * runs on a single-thread executor. A non-empty result is posted through mHandler to the main
 * thread, where the ScanCallback receives it.
 */
package com.mivibex.view.zbar;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.mivibex.view.zbar.Qr.Image;
import com.mivibex.view.zbar.Qr.ImageScanner;
import com.mivibex.view.zbar.Qr.Symbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Camera2Manager {


    private final String TAG = getClass().getSimpleName();

    /**
     * Created once by getInstance and kept for the life of the process, so the Context passed on
     * the first call is the one used from then on.
     */
    private static Camera2Manager camera2Manager;

    private android.hardware.camera2.CameraManager cameraManager;

    private CameraDevice cameraDevice;

    private CameraCaptureSession captureSession;

    private ImageScanner mImageScanner;

    private ImageReader imageReader;

    private HandlerThread handlerThread;

    private Handler backgroundHandler;

    private CaptureRequest.Builder captureRequestBuilder;

    private String cameraId;

    private CameraCharacteristics cameraCharacteristics;

    /**
     * Stays 0 unless initParam finds SCALER_AVAILABLE_MAX_DIGITAL_ZOOM on the chosen camera.
     */
    private float maxZoom;

    /**
     * One size is shared by the preview surface, the ImageReader and the scanner Image, so the
     * bytes handed to the scanner match the width and height it is told.
     */
    private Size targetSize;

    private Size[] outputSizes;

    private Range<Integer>[] ranges;

    private Context context;

    private Rect activeRect;

    private SurfaceHolder surfaceHolder;

    /**
     * Replaced on every startScan call and read by the executor task that call submits.
     */
    private Image barcode;

    private ScanCallback callback;

    /**
     * A single thread means scans run one after another and never on the camera handler thread.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Gate for frame analysis. It is cleared when a frame is taken and set again only after a scan
     * finds nothing. After a successful result it stays false until onStart is called.
     */
    private boolean allowAnalysis = true;

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        // targetSize is assigned in initParam, so this must run after initParam or it dereferences
        // null.
        surfaceHolder.setFixedSize(targetSize.getWidth(), targetSize.getHeight());
    }

    private final int DIGITAL_ZOOM_PROGRESS_MAX = 100;

    public void onStart() {
        allowAnalysis = true;
    }

    public void onStop() {
        allowAnalysis = false;
    }

    public static Camera2Manager getInstance(Context context) {
        if (null == camera2Manager) {
            camera2Manager = new Camera2Manager(context);
        }
        return camera2Manager;
    }

    private Camera2Manager(Context context) {
        this.context = context;
        cameraManager = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        mImageScanner = new ImageScanner();

        // Select which symbologies the scanner decodes for the configured scan type
        if (Symbol.scanType == 1) {
            // Each branch first applies a reset setting and then enables the entries it wants. The
            // argument values are passed through as given.
            mImageScanner.setConfig(0, 0, 0);
            mImageScanner.setConfig(64, 0, 1);
        }else if(Symbol.scanType==2){
            mImageScanner.setConfig(0, 0, 0);
            mImageScanner.setConfig(128, 0, 1);
            mImageScanner.setConfig(39, 0, 1);
            mImageScanner.setConfig(13, 0, 1);
            mImageScanner.setConfig(8, 0, 1);
            mImageScanner.setConfig(12, 0, 1);
            mImageScanner.setConfig(9, 0, 1);
            mImageScanner.setConfig(9, 0, 1);
        }else if(Symbol.scanType==3) {
            mImageScanner.setConfig(0, 256, 3);
            mImageScanner.setConfig(0, 257, 3);
        }else if(Symbol.scanType==4) {
            mImageScanner.setConfig(0, 0, 0);
            // Type 4 enables the single format held in Symbol.scanFormat.
            mImageScanner.setConfig(Symbol.scanFormat, 0, 1);
        } else {
            // Any scanType other than 1 to 4 gets the same two settings as type 3.
            mImageScanner.setConfig(0, 256, 3);
            mImageScanner.setConfig(0, 257, 3);
        }
    }

    public void initParam() {
        String[] cameraIds;
        try {
            // If the id list cannot be read, cameraId stays null, so checkReady later returns
            // false and openCamera does nothing.
            cameraIds = cameraManager.getCameraIdList();
        } catch (CameraAccessException cameraAccessException) {
            Log.e(TAG, "Get Camera Id List Fail");
            return;
        }
        for (String id : cameraIds) {
            CameraCharacteristics characteristics;
            try {
                characteristics = cameraManager.getCameraCharacteristics(id);
            } catch (CameraAccessException cameraAccessException) {
                Log.e(TAG, "Get Camera Characteristics Fail");
                continue;
            }
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Cameras missing either characteristic are skipped rather than treated as errors.
            if (facing == null || streamConfigurationMap == null) {
                continue;
            }
            // Only the first back-facing camera is taken, because the loop breaks after it. Front
            // and external cameras are never chosen.
            if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                cameraId = id;
                cameraCharacteristics = characteristics;
                ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                activeRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                if (maxZoom != null) {
                    this.maxZoom = maxZoom;
                }
                // outputSizes must be filled before findBestPreviewSize runs, since that method
                // reads this field rather than a parameter.
                outputSizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
                // Asks for at least 640×480 of area, at most 1080 pixels high, and an aspect ratio
                // within 0.15 of the landscape screen ratio.
                targetSize = findBestPreviewSize(640, 480, 1080, 0.15);
                Log.i(TAG,"Camera2Manager targetSize:"+targetSize.getWidth()+"x"+targetSize.getHeight());
                break;
            }
        }
        if (cameraId == null) {
            Log.e(TAG, "获取相机参数失败");
        }
    }

    /**
     * Both a granted CAMERA permission and a camera picked by initParam are required.
     */
    public boolean checkReady() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "相机权限未授权");
            return false;
        }
        return cameraId != null;
    }

    public void openCamera() {
        if (!checkReady()) {
            return;
        }
        try {
            // The handler thread must exist before openCamera, because the device callbacks and
            // all later session and reader callbacks are delivered on backgroundHandler.
            startBackgroundHandler();
            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    cameraDevice = camera;
                    // The reader is created before the session, because createSession adds the
                    // reader's surface as an output target.
                    initPreviewReader();
                    createSession();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {

                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {

                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Open Camera Error:" + e.getMessage());
        }
    }

    private void createSession() {
        try {
            // A fresh builder starts from the preview template without a torch setting, so the
            // stored flash state is reset to match it.
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            isFlashOpen = false;
            List<Surface> targets = new ArrayList<>();
            captureRequestBuilder.addTarget(surfaceHolder.getSurface());
            targets.add(surfaceHolder.getSurface());
            // Both surfaces are added to the request and to the session list. The repeating
            // request then delivers each frame to the screen and to the scanner reader.
            captureRequestBuilder.addTarget(imageReader.getSurface());
            targets.add(imageReader.getSurface());
            cameraDevice.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    captureSession = session;
                    int targetFps = 30;
                    // Requests a fixed 30 fps range regardless of the ranges read in initParam.
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(targetFps, targetFps));
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    try {
                        captureSession.setRepeatingRequest(captureRequestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                        }, backgroundHandler);
                    } catch (Exception exception) {
                        Log.e(TAG, "setRepeatingRequest Error:" + exception.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {

                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "CreateCaptureSession Error:" + e.getMessage());
        }
    }

    private void initPreviewReader() {
        // With maxImages of 1, each acquired image has to be closed before the reader can hand out
        // another one.
        imageReader = ImageReader.newInstance(targetSize.getWidth(), targetSize.getHeight(), ImageFormat.YUV_420_888, 1);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                // acquireLatestImage skips older queued frames, so the scanner always sees the
                // newest one.
                android.media.Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                try {
                    if(allowAnalysis){
                        // The gate is cleared before any work, so frames that arrive while this
                        // one is being scanned are closed unread.
                        allowAnalysis=false;
                        ImageHandler imageHandler=new ImageHandler(context);
                        byte[] data=imageHandler.getYUVData(image);
                        // The image is closed as soon as its bytes are copied, so the reader can
                        // deliver the next frame while the scan runs on the executor.
                        image.close();
                        startScan(data);
                    }else{
                        image.close();
                    }
                } catch (Exception exception) {

                }
            }
        }, backgroundHandler);
    }

    public void releaseCamera() {
        // The session is closed first, then the device, then the reader whose surface the session
        // used. Stopping the handler thread comes last.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        stopBackgroundHandler();
    }

    private void startBackgroundHandler() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("camera2");
            handlerThread.start();
            backgroundHandler = new Handler(handlerThread.getLooper());
        }
    }

    private void stopBackgroundHandler() {
        if (handlerThread != null) {
            // quitSafely lets messages already queued finish. The fields are nulled so that the
            // next openCamera starts a new thread.
            handlerThread.quitSafely();
            handlerThread = null;
            backgroundHandler = null;
        }
    }

    private void startScan(byte[] data) {
        // The data is wrapped as "Y800" at targetSize, so the scanner treats it as one byte per
        // pixel over width×height.
        barcode = new Image(targetSize.getWidth(), targetSize.getHeight(), "Y800");
        barcode.setData(data);
        executorService.execute(() -> {
            int result = mImageScanner.scanImage(barcode);
            String resultStr = null;
            if (result != 0) {
                // If several symbols are decoded, only the last one's data is kept.
                for (Symbol sym : mImageScanner.getResults()) {
                    resultStr = sym.getData();
                }
            }
            if (!TextUtils.isEmpty(resultStr)) {
                Message message = mHandler.obtainMessage();
                message.obj = resultStr;
                message.sendToTarget();
            } else {
                // Nothing was found, so the next reader frame is allowed through to the scanner.
                allowAnalysis = true;
            }
        });
    }

    /**
     * Bound to the main looper, so onScanResult runs on the UI thread even though the scan ran on
     * the executor.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback != null) {
                callback.onScanResult((String) msg.obj);
            }
        }
    };

    private boolean isFlashOpen=false;
    public void setFlash(boolean open) {
        if (captureSession == null) {
            return;
        }
        // The stored state is updated only when the camera reports a flash and the new repeating
        // request was accepted.
        Boolean available = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (Boolean.TRUE.equals(available)) {
            captureRequestBuilder.set(CaptureRequest.FLASH_MODE, open ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            try {
                captureSession.stopRepeating();
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
            } catch (CameraAccessException cameraAccessException) {
                Log.e(TAG, "Set Flash Error:" + cameraAccessException.getMessage());
                return;
            }
            isFlashOpen=open;
        }
    }

    /**
     * Flips the stored state and reapplies it without checking FLASH_INFO_AVAILABLE. The state
     * changes even if the request then throws.
     */
    public void setFlash() {
        if (captureSession == null) {
            return;
        }
        isFlashOpen=!isFlashOpen;
        captureRequestBuilder.set(CaptureRequest.FLASH_MODE, isFlashOpen ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        try {
            captureSession.stopRepeating();
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException cameraAccessException) {
            Log.e(TAG, "Set Flash Error:" + cameraAccessException.getMessage());
        }
    }

    /**
     * Sizes are sorted by area, largest first. Those below the minimum area, taller than
     * maxHeight, or whose landscape ratio differs from the screen's by more than targetDistortion
     * are dropped. An exact screen match returns at once; otherwise the largest survivor wins.
     * Example on a 1920×1080 screen (ratio 1.778): 2560×1440 is dropped for height, 640×480 for
     * ratio (off by 0.444), and 1920×1080 is returned as the exact match.
     */
    public Size findBestPreviewSize(int minWidth, int minHeight, int maxHeight, double targetDistortion) {
        if (outputSizes == null || outputSizes.length == 0) {
            // 1280×720 is the fallback both when no sizes are known and when every size is
            // filtered out.
            return new Size(1280, 720);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean needChangeSize = false;
        if (metrics.widthPixels < metrics.heightPixels) {
            needChangeSize = true;
        }
        // Width and height are swapped in portrait so that the ratio always compares long side to
        // short side, the same way the camera sizes are normalised below.
        int screenWidth = needChangeSize ? metrics.heightPixels : metrics.widthPixels;
        int screenHeight = needChangeSize ? metrics.widthPixels : metrics.heightPixels;
        double targetRatio = (double) (screenWidth) / screenHeight;
        Log.i(TAG, "screenSize exchange:" + needChangeSize);
        Log.i(TAG, "screenWidth:" + screenWidth + " screenHeight:" + screenHeight);
        List<Size> sizeList = new ArrayList<>(Arrays.asList(outputSizes));
        // Largest sizes first
        Collections.sort(sizeList, (o1, o2) ->
                Integer.compare(o2.getHeight() * o2.getWidth(), o1.getHeight() * o1.getWidth()));
        for (Size size : sizeList) {
            Log.i(TAG, "width:" + size.getWidth() + " height:" + size.getHeight());
        }
        Iterator<Size> iter = sizeList.iterator();
        while (iter.hasNext()) {
            Size next = iter.next();
            int currentWidth = next.getWidth();
            int currentHeight = next.getHeight();
            // The minimum is checked against area, not each side, so 800×400 (320000) passes a
            // 640×480 (307200) minimum.
            if (currentWidth * currentHeight < minWidth * minHeight || currentHeight > maxHeight) {
                iter.remove();
                continue;
            }
            int realWidth = currentWidth < currentHeight ? currentHeight : currentWidth;
            int realHeight = currentWidth < currentHeight ? currentWidth : currentHeight;
            double aspectRatio = (double) (realWidth) / (double) (realHeight);
            double distortion = Math.abs(aspectRatio - targetRatio);
            Log.i(TAG, "realWidth:" + realWidth + " realHeight:" + realHeight);
            Log.i(TAG, "aspectRatio:" + aspectRatio + " screenAspectRatio" + targetRatio + " distortion:" + distortion);
            if (distortion > targetDistortion) {
                iter.remove();
                continue;
            }
            if (realWidth == screenWidth && realHeight == screenHeight) {
                return new Size(realWidth, realHeight);
            }
        }
        if (!sizeList.isEmpty()) {
            Size bestSize = sizeList.get(0);
            return bestSize;
        } else {
            return new Size(1280, 720);
        }
    }

    public void setZoom(float zoom) {
        if (cameraDevice == null||captureRequestBuilder==null||captureSession==null) {
            return;
        }
        // Maps zoom linearly onto 1..maxZoom, and the margins grow in proportion to ratio−1.
        // Example with a 4000×3000 active array and maxZoom 4: zoom 1 gives ratio 4, crop
        // 1000×750, cropX 3000 and minX 1500, so the rect is 1500..2500 wide. Zoom 0 gives minX 0
        // and the full array.
        float ratio = zoom * (maxZoom - 1.0f) + 1.0f;
        int cropWidth=(int) (activeRect.width()/maxZoom);
        int cropHeight=(int)(activeRect.height()/maxZoom);
        int cropX=activeRect.width()-cropWidth;
        int cropY=activeRect.height()-cropHeight;
        int minX=(int) ((ratio-1.0f)*cropX/(maxZoom-1.0f)/2.0f);
        int minY=(int) ((ratio-1.0f)*cropY/(maxZoom-1.0f)/2.0f);
        // The rect is centred because the same margin is taken from both sides of the active
        // array.
        Rect rect=new Rect(minX,minY,activeRect.width()-minX,activeRect.height()-minY);
        try {
            // Repeating is stopped before the crop changes, and then the request is resent with
            // the new SCALER_CROP_REGION.
            captureSession.stopRepeating();
            captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION,rect);
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "set zoom error:"+e.getMessage());
        }
    }

}
