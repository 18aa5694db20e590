package com.mivibex.common;

import com.mivibex.camera.CameraUtils;

/**
 * Colour format the RTSP server's encoder expects; the same choice the camera code makes.
 */
public class BVRSCodecUtils {

    /**
     * 0 for YUV420 planar, 1 for semi-planar (see CameraUtils.findColorFormat).
     */
    public static int findColorFormat() {
        return CameraUtils.findColorFormat();
    }
}
