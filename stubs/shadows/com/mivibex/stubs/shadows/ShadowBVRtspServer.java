// Stand-in for the native RTSP server library behind com.mivibex.rtspserver.BVRtspServer
// (librtsp_server, libbvrtspserver): it starts and stops, takes media, and no client connects.
package com.mivibex.stubs.shadows;

import com.mivibex.bean.BVRtspServer_ConfigParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.mivibex.rtspserver.BVRtspServer")
public class ShadowBVRtspServer {

    @Implementation
    protected static int start(BVRtspServer_ConfigParam config) {
        return 0;
    }

    @Implementation
    protected static int stop() {
        return 0;
    }

    @Implementation
    protected static int startStream() {
        return 0;
    }

    @Implementation
    protected static int stopStream() {
        return 0;
    }

    @Implementation
    protected static int inputVideoData(byte[] pBuffer, int bufLen, long pts, int width, int height) {
        return 0;
    }

    @Implementation
    protected static int inputAudioData(byte[] pBuffer, int bufLen, long pts) {
        return 0;
    }

    @Implementation
    protected static int inputVideoEncodeData(byte[] data, int length, long timeStampUs, int frameType, int width, int height) {
        return 0;
    }
}
