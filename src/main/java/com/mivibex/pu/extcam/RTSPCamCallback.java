/*
 * Receives RTSP camera events with a status and optional stream info.
 */
package com.mivibex.pu.extcam;

public interface RTSPCamCallback {
    void OnEvent(int eventID, int result, Object obj);
}
