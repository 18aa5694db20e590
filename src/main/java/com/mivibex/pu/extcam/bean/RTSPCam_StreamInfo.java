package com.mivibex.pu.extcam.bean;

/**
 * Describes one RTSP source. bHasAudio is an int flag (0 or 1), not a boolean.
 */
public class RTSPCam_StreamInfo {
    public String szURL;    ///< rtsp监控源流地址
    public int bHasAudio;	///< 是否有音频, 0:没有音频, 1:有音频
    public int iWidth;		///< 视频宽, 是rtsp源视频的宽
    public int iHeight;	///< 视频高, 是rtsp源视频的高
}
