/*
 * Integer codes for a media data kind: 0 unknown, 1 audio, 2 video, 3 GPS and 4 sensor. The audio
 * and video codes pair with the matching media description classes.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181CSP_DATA_TYPE {
    //未知

    /*未知*/
    public static final int BVGB28181CSP_DATA_TYPE_UNKNOWN = 0;

    /*音频，参见结构体 BVGB28181CSP_AudioMediaDes*/
    public static final int BVGB28181CSP_DATA_TYPE_AUDIO = 1;

    /*视频，参见结构体BVGB28181CSP_VideoMediaDes*/
    public static final int BVGB28181CSP_DATA_TYPE_VIDEO = 2;

    /*GPS*/
    public static final int BVGB28181CSP_DATA_TYPE_GPS = 3;

    /*传感器*/
    public static final int BVGB28181CSP_DATA_TYPE_TSP = 4;
}
