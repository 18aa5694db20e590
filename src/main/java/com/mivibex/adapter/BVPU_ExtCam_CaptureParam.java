/*
 * Gives the device index, size, frame rate and pixel format to capture from an external camera,
 * with pixel format codes that iPixelFormat can be compared against.
 */
package com.mivibex.adapter;

public class BVPU_ExtCam_CaptureParam {

    public int iDeviceIndex;
    public int iWidth;
    public int iHeight;
    public int iFrameRate;
    public int iPixelFormat;

    /**
     * Util.fourcc computes each code once at class load from four characters.
     */
    public static final int V4L2_PIX_FMT_YUYV  = com.mivibex.coresdk.Util.fourcc('Y', 'U', 'Y', 'V');
    public static final int V4L2_PIX_FMT_MJPEG = com.mivibex.coresdk.Util.fourcc('M', 'J', 'P', 'G');
    public static final int V4L2_PIX_FMT_H264  = com.mivibex.coresdk.Util.fourcc('H', '2', '6', '4');
}
