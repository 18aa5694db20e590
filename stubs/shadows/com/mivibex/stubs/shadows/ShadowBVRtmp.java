// Stand-in for the native RTMP library behind com.mivibex.rtmp.BVRtmp (libbvrtmp): an rtmp:// URL
// opens, media input is taken and nothing is pushed anywhere.
package com.mivibex.stubs.shadows;

import com.mivibex.rtmp.BVRtmp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BVRtmp.class)
public class ShadowBVRtmp {

    @Implementation
    protected static int open(String url) {
        return url != null && url.startsWith("rtmp://") ? 0 : -1;
    }

    @Implementation
    protected static int setVideoParam(int bitRate, int frameRate, int colorFormat, int height, int width, int keyFrameInterval) {
        return 0;
    }

    @Implementation
    protected static int init() {
        return 0;
    }

    @Implementation
    protected static int setAudioParam(int channelCount, int pcmFormat, int sampleRate, int bitRate) {
        return 0;
    }

    @Implementation
    protected static int inputVideoData(byte[] pBuffer, int bufLen, int width, int height, long pts) {
        return 0;
    }

    @Implementation
    protected static int inputEncodeVideoData(byte[] data, int length, boolean isKeyFrame) {
        return 0;
    }

    @Implementation
    protected static int inputAudioData(byte[] data, int len, long audioTime) {
        return 0;
    }

    @Implementation
    protected static int close() {
        return 0;
    }

    @Implementation
    protected static int deinit() {
        return 0;
    }
}
