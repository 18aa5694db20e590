/*
 * Base for a camera whose use is reference-counted. The counter hooks open and then start preview,
 * or stop preview and then close, while subclasses supply the device work. Each instance gets its
 * index from a static counter.
 */
package com.mivibex.framework.dataio.camera;

import com.mivibex.framework.dataio.common.ReferenceCounter;

public abstract class ICam extends ReferenceCounter{
    abstract void setCallback(CameraCallback callback);

    /**
     * Shared across all ICam instances and never reset, so the first camera constructed gets 16,
     * the next 17, and so on.
     */
    static int iCamIdxMagic = 16;
    int mICamIdx = iCamIdxMagic++;

    public static final int CAMERA_EVENT_CONNECT        = 1;
    public static final int CAMERA_EVENT_DISCONNECT     = 2;
    public static final int CAMERA_EVENT_OPEN           = 3;
    public static final int CAMERA_EVENT_CLOSE           = 4;
    public static final int CAMERA_EVENT_START_PREVIEW     = 5;
    public static final int CAMERA_EVENT_STOP_PREVIEW     = 6;

    public static final int CAMERA_TYPE_PHONE_FRONT     = 1;
    public static final int CAMERA_TYPE_PHONE_BACK      = 2;
    public static final int CAMERA_TYPE_UVC   = 3;
    public static final int CAMERA_TYPE_EMPIA= 4;
    public static final int CAMERA_TYPE_RTSP    = 5;

    public ICam(){

    }

    @Override
    public void doSomethingRelease() {
        // Preview is stopped before the camera is closed, the reverse of the initialize order.
        stopPreview();
        close();
    }

    @Override
    public void doSomethingInitialize() {
        open();
        startPreview();
    }

    public int getIndex() {
        return mICamIdx;
    }

    public abstract void open();
    public abstract void close();

    public abstract int takePhoto(int iFormat);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract Object getCamera();

    public abstract boolean isAvailable();

    public abstract int getType();

    public abstract void loop();
}
