/*
 * Declares the RTSP camera control calls, plus the event ids and result codes that its callback
 * reports.
 */
package com.mivibex.pu.extcam;

/**
 * 外接WIFI摄像头接口
 */
public interface IRTSPCam {
    int RTSP_EVENT_OPEN = 1;
    int RTSP_EVENT_PLAY = 2;
    int RTSP_EVENT_CLOSE = 3;
    int RTSP_EVENT_UPDATE_PARAM = 4;

    int RTSP_RESULT_OK = 200;

    int RTSP_RESULT_FAILED = 400;

    void open(String usrurl);

    void play(boolean hasAudio);

    void close();

    void setEventCallback(RTSPCamCallback cb);
}
