package com.mivibex.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_VideoColorCtl;
import com.mivibex.adapter.BVPU_ExtCam_CaptureParam;
import com.mivibex.adapter.BVPU_VIDEO_COLOR;
import com.mivibex.adapter.BVPU_VideoControl_Render;
import com.mivibex.mcu.VideoPreviewActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera helpers shared by the service and the screens: the external USB camera and the Wi-Fi
 * IPC (opened for a stream, with a use counter for the USB one), the local render on the preview
 * screen, frame rate, colour controls, and the encoder's colour formats.
 */
public class CameraUtils {
    private static final String TAG = "CameraUtils";
    private static final String MIME_AVC = "video/avc";
    private static final int COLOR_FORMAT_YUV420_PLANAR = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

    private static CameraUtils instance;
    private static boolean extCamState = false;
    private static boolean wifiIPCState = false;
    private static int extCamCounter = 0;
    private static MCUApplication extCamApp;

    private final Context context;
    private final MCUApplication mcu;
    private final MPUApplication mpu;

    private CameraUtils(Context context) {
        this.context = context.getApplicationContext();
        this.mcu = (MCUApplication) this.context;
        this.mpu = mcu.getMPUApplication();
    }

    public static synchronized CameraUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CameraUtils(context);
        }
        return instance;
    }

    /**
     * Whether the external USB camera is capturing.
     */
    public static boolean getExtCamState() {
        return extCamState;
    }

    public static boolean getWifiIPCState() {
        return wifiIPCState;
    }

    public static void setWifiIPCState(boolean state) {
        wifiIPCState = state;
    }

    /**
     * One more user of the external camera; the first one starts its capture.
     */
    public static synchronized void openExtCameraOnly(Context context) {
        extCamCounter++;
        Log.i(TAG, "openExtCameraOnly counter = " + extCamCounter);
        if (!extCamState) {
            startExtCapture(context);
        }
    }

    /**
     * @param byCounter true: one user less, the capture stops with the last one; false: stop now
     *                  whatever the count (the camera went away).
     */
    public static synchronized void closeExtCameraOnly(boolean byCounter) {
        if (byCounter) {
            if (extCamCounter > 0) {
                extCamCounter--;
            }
            Log.i(TAG, "closeExtCameraOnly counter = " + extCamCounter);
            if (extCamCounter > 0) {
                return;
            }
        }
        extCamCounter = 0;
        stopExtCapture(!byCounter);
    }

    private static void startExtCapture(Context context) {
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        extCamApp = mcu;
        MPUApplication mpu = mcu.getMPUApplication();
        BVPU_ExtCam_CaptureParam param = mcu.getExtCamCaptureParam();
        if (isEmpia(mpu)) {
            EmpiaCamControl.setContext(context);
            if (EmpiaCamControl.openCam(param) < 0 || EmpiaCamControl.startCaptureStream() < 0) {
                Log.e(TAG, "empia capture failed to start");
                return;
            }
        } else {
            UvcManager.getInstance(context).startUvcCapture();
        }
        extCamState = true;
    }

    /**
     * The UVC capture has no stop of its own: it runs until the device is closed.
     */
    private static void stopExtCapture(boolean closeDevice) {
        if (!extCamState && !closeDevice) {
            return;
        }
        extCamState = false;
        MCUApplication mcu = instance != null ? instance.mcu : extCamApp;
        boolean empia = mcu != null && isEmpia(mcu.getMPUApplication());
        if (empia) {
            EmpiaCamControl.stopCaptureStream();
            if (closeDevice) {
                EmpiaCamControl.closeCam();
            }
        } else if (closeDevice) {
            UvcManager.closeUvcDevice();
        }
    }

    private static boolean isEmpia(MPUApplication mpu) {
        return mpu.getCamCapabilities() != null && "EMPIA".equals(mpu.getCamCapabilities().szDevice);
    }

    /**
     * Starts the external camera for the preview screen and shows it there.
     */
    public void openExtCamera() {
        synchronized (CameraUtils.class) {
            if (!extCamState) {
                startExtCapture(context);
            }
        }
        closeRender();
        openRender();
    }

    /**
     * Opens the Wi-Fi IPC stream at the saved address, unless it is open already.
     */
    public static void openWifiIPCOnly(Context context) {
        if (wifiIPCState) {
            return;
        }
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        String path = mcu.getSharedTools().getShareString("wireless_address", null);
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "openWifiIPCOnly: no wireless address");
            return;
        }
        RtspManager.getInstance(context).openRtsp(path);
        wifiIPCState = true;
    }

    /**
     * Plays the opened Wi-Fi IPC stream and shows it on the preview screen.
     */
    public void openWifiIPC() {
        RtspManager.getInstance(context).playRtsp();
        wifiIPCState = true;
        closeRender();
        openRender();
    }

    public void closeWifiIPC() {
        RtspManager.getInstance(context).closeRtsp();
        wifiIPCState = false;
    }

    /**
     * Shows the current camera on the preview screen's surface, when that screen is open.
     */
    public void openRender() {
        VideoPreviewActivity activity = mcu.getVideoPreviewActivity();
        if (activity == null || mpu.getmConnection() == null) {
            return;
        }
        SurfaceView surfaceView = activity.getSurfceView();
        if (surfaceView == null) {
            return;
        }
        CameraParam param = mcu.getCameraParam();
        BVPU_VideoControl_Render render = new BVPU_VideoControl_Render();
        if (mcu.getCameraIndex() == 3) {
            // The external camera renders from video index 4.
            param.videoIndex = 4;
        }
        render.iWidth = param.width;
        render.iHeight = param.height;
        render.hWnd = surfaceView.getHolder().getSurface();
        render.iYUVConvert = param.renderCovertIndex;
        if (!mcu.isPhoneCamera()) {
            render.iRotate = mpu.getMpuShareDate().getExtcamCameraRotateIndex();
        }
        mpu.getmConnection().openRender(render);
    }

    public void closeRender() {
        if (mpu.getmConnection() != null) {
            mpu.getmConnection().closeRender();
        }
    }

    /**
     * The preview screen is going away: the render on its surface ends.
     */
    public void clearSurfaceView() {
        closeRender();
    }

    /**
     * Binds the render again, e.g. after the camera changed.
     */
    public void surfaceRefresh() {
        closeRender();
        openRender();
    }

    /**
     * Applies a frame rate to the running camera: the phone camera's preview range closest to
     * it, or the external camera's capture.
     */
    public void SetFps(int fps) {
        if (mcu.getCameraIndex() == 3) {
            if (extCamState && !isEmpia(mpu)) {
                UvcManager.getInstance(context).startUvcCapture();
            }
            return;
        }
        Camera camera = CameraHolder.getCameraHolder(context).getCamera();
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
            if (ranges == null || ranges.isEmpty()) {
                return;
            }
            int target = fps * 1000;
            int[] best = ranges.get(0);
            for (int[] range : ranges) {
                int distance = Math.abs(range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - target);
                int bestDistance = Math.abs(best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - target);
                if (distance < bestDistance || (distance == bestDistance
                        && range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] > best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])) {
                    best = range;
                }
            }
            parameters.setPreviewFpsRange(best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            camera.setParameters(parameters);
        } catch (Exception e) {
            Log.e(TAG, "SetFps error = ", e);
        }
    }

    /**
     * Sets the size the current camera is captured and sent at.
     */
    public void changeResolution(int width, int height) {
        CameraParam param = mcu.getCameraParam();
        param.width = width;
        param.height = height;
    }

    /**
     * Highest frame rates (x1000) the current phone camera offers, one per supported range, in
     * the order the camera lists them. Empty when the camera is unknown.
     */
    public static ArrayList<Integer> getUpdatePreviewFps(Context context) {
        ArrayList<Integer> result = new ArrayList<>();
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return result;
        }
        try {
            String[] ids = manager.getCameraIdList();
            int index = mcu.getCameraType();
            if (index < 0 || index >= ids.length) {
                return result;
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(ids[index]);
            Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (ranges != null) {
                for (Range<Integer> range : ranges) {
                    result.add(range.getUpper() * 1000);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getUpdatePreviewFps error = ", e);
        }
        return result;
    }

    /**
     * Colour settings of the current phone camera (the back camera's for any other source).
     */
    public static BVPU_VIDEO_COLOR getCameraVideoColorCtl(Context context) {
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        BVPU_VIDEO_COLOR color = mcu.getMPUApplication().getPhoneCameraColor();
        return color != null ? color : new BVPU_VIDEO_COLOR();
    }

    /**
     * Stores colour settings sent by the platform for the current phone camera and applies the
     * brightness to the running camera as exposure compensation.
     */
    public static void setCameraVideoColorCtl(BVCU_PUCFG_VideoColorCtl colorCtl, MPUApplication mpu, Context context) {
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        BVPU_VIDEO_COLOR color = mpu.getPhoneCameraColor();
        if (color == null) {
            return;
        }
        color.cBrightness = colorCtl.cBrightness;
        color.cContrast = colorCtl.cContrast;
        color.cSaturation = colorCtl.cSaturation;
        color.cHue = colorCtl.cHue;
        String key = mcu.getCameraIndex() == 1 ? "front_camera_videocolorctl" : "back_camera_videocolorctl";
        mcu.getSharedTools().setShareString(key, new Gson().toJson(color));

        Camera camera = CameraHolder.getCameraHolder(context).getCamera();
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            if (max > min) {
                // Brightness runs from -128 to 127.
                int value = min + Math.round((colorCtl.cBrightness + 128) * (max - min) / 255f);
                parameters.setExposureCompensation(Math.max(min, Math.min(max, value)));
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            Log.e(TAG, "setCameraVideoColorCtl error = ", e);
        }
    }

    /**
     * 0 when the H.264 encoder takes YUV420 planar frames (or none is found), else 1 (semi-planar).
     */
    public static int findColorFormat() {
        ArrayList<Integer> formats = getSupportColorFormatList();
        if (formats.isEmpty() || formats.contains(COLOR_FORMAT_YUV420_PLANAR)) {
            return 0;
        }
        return 1;
    }

    /**
     * Colour formats of the first H.264 encoder; empty when there is none.
     */
    public static ArrayList<Integer> getSupportColorFormatList() {
        ArrayList<Integer> result = new ArrayList<>();
        try {
            MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            for (MediaCodecInfo info : codecList.getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (MIME_AVC.equalsIgnoreCase(type)) {
                        for (int format : info.getCapabilitiesForType(type).colorFormats) {
                            result.add(format);
                        }
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSupportColorFormatList error = ", e);
        }
        return result;
    }
}
