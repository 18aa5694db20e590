/*
 * Holds video encoder settings: size, bitrate and its mode, frame rate, key-frame interval, YUV
 * conversion, color format and codec.
 */
package com.mivibex.adapter;

public class BVPU_VideoControl_Encode {

    /**
     * Values for iEncoderType: -1 for none, 0 for H.264, 1 for H.265.
     */
    public static final int ENCODER_TYPE_NULL = -1;
    public static final int ENCODER_TYPE_H264 = 0;
    public static final int ENCODER_TYPE_H265 = 1;

    public int iWidth;
    public int iHeight;
    public int iBitrateMode;
    public int iBitrate;
    public int iFramerate;
    public int iFrameInterval;
    public int iYUVConvert; // VIDEO_YUV_CONVERT_ROTATE_180
    public int iColorFormat; // VIDEO_COLOR_FORMAT_I420
    public int iEncoderType;

    @Override
    public String toString()
    {
        // Leaves out iBitrateMode, iFrameInterval and iEncoderType.
        return "iWidth=" + iWidth + ",iHeight=" + iHeight + ",iBitrate=" + iBitrate + ",iFramerate=" + iFramerate + ",iColorFormat=" + iColorFormat + ",iYUVConvert=" + iYUVConvert;
    }
}
