package com.mivibex.common;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;

import java.util.List;

/**
 * Switches the camera flash (torch). A device layer may take over through FLASH_ACTION; such
 * layers keep their on/off state in the shared status field.
 */
public class FlashUtils {
    private static final String TAG = "FlashUtils";

    /**
     * Flash state shared with the device layers that drive their own torch.
     */
    public static boolean status = false;

    private static FlashUtils flashUtils;
    private final Context context;

    private FlashUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FlashUtils getInstance(Context context) {
        if (flashUtils == null) {
            flashUtils = new FlashUtils(context);
        }
        return flashUtils;
    }

    /**
     * Toggles the flash: the device layer first, then the running Camera2 session, then the open
     * Camera1 camera.
     */
    public void setFlashModel() {
        if (DeviceManager.interceptCameraAction(ICameraFeature.Action.FLASH_ACTION)) {
            return;
        }
        Camera2Proxy camera2Proxy = Camera2Proxy.getInstance();
        if (camera2Proxy.isRun()) {
            camera2Proxy.openFlash(!camera2Proxy.isFlashLight());
            status = camera2Proxy.isFlashLight();
            return;
        }
        Camera camera = CameraHolder.getCameraHolder(context).getCamera();
        if (camera == null) {
            Log.w(TAG, "setFlashModel: no open camera");
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                Log.w(TAG, "setFlashModel: torch not supported");
                return;
            }
            boolean on = !Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            status = on;
        } catch (RuntimeException e) {
            Log.e(TAG, "setFlashModel: " + e.getMessage());
        }
    }

    /**
     * True while the Camera1 flash is in torch mode.
     */
    public boolean getFlashModel() {
        Camera camera = CameraHolder.getCameraHolder(context).getCamera();
        if (camera == null) {
            return false;
        }
        try {
            return Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
        } catch (RuntimeException e) {
            return false;
        }
    }
}
