// Stand-in for the native GB28181 library behind com.mivibex.bv28181.sdk.SDKImpl (libgb28181,
// libBV28181): messages go to the GB28181 side of the platform-server stand-in (PlatformServer),
// whose events come back through CoreSDK's delivery path; media input is taken, a playback's
// video frames kept there. Its licence (doAuth) is always refused.
package com.mivibex.stubs.shadows;

import com.mivibex.bean.JNIMessage;
import com.mivibex.bv28181.adapter.BVGB35114CertRequest;
import com.mivibex.bv28181.adapter.BVGB35114Signature;
import com.mivibex.sdk.bean.BVCU_ApmParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.mivibex.bv28181.sdk.SDKImpl")
public class ShadowBV28181SDKImpl {

    @Implementation
    protected static int PostMessageToNative(JNIMessage message) {
        return PlatformServer.handleGb28181(message);
    }

    /** GB35114 certificates need the licence, which is refused. */
    @Implementation
    protected int genCert(byte[] data1, byte[] data2, BVGB35114Signature signature, byte[] data3) {
        return PlatformServer.E_AUTHORIZE_FAILED;
    }

    @Implementation
    protected int genCertRequest(byte[] data1, byte[] data2, BVGB35114CertRequest msg) {
        return PlatformServer.E_AUTHORIZE_FAILED;
    }

    @Implementation
    protected void setApmConfig(BVCU_ApmParam config) {
    }

    @Implementation
    protected static int inputAudioData(byte[] data, int size, long timestamp) {
        return 0;
    }

    @Implementation
    protected static int inputFileAudioData(int handler, byte[] data, int size, long timestamp) {
        return 0;
    }

    @Implementation
    protected static int inputVideoData(byte[] data, int size, long timestamp, int width, int height) {
        return 0;
    }

    @Implementation
    protected static int inputFileVideoData(int handler, byte[] data, int size, long timestamp, int width, int height, boolean isKeyFrame, boolean isEnd) {
        return PlatformServer.gb28181PlaybackFrame(size, timestamp, isEnd);
    }

    @Implementation
    protected static int inputVideoEncodeData(byte[] data, int size, long timestamp, int width, int height, int type) {
        return 0;
    }

    @Implementation
    protected static int setPttState(boolean pttState, boolean valid) {
        return 0;
    }
}
