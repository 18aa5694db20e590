// Stand-in for the native RTSP server library behind com.mivibex.rtspserver.BVRtspServer
// (librtsp_server, libbvrtspserver): it starts and stops, takes media, and no client connects.
// Once started it tells the app its URL (openUrl), made of the address, port and suffix it is given.
package com.mivibex.stubs.shadows;

import com.mivibex.bean.BVRtspServer_ConfigParam;
import com.mivibex.rtspserver.BVRtspServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;
import java.net.UnknownHostException;

@Implements(className = "com.mivibex.rtspserver.BVRtspServer")
public class ShadowBVRtspServer {

    @Implementation
    protected static int start(BVRtspServer_ConfigParam config) {
        String host = config.s_ip;
        if (host == null || host.isEmpty()) {   // no address given: this machine's own
            try {
                host = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                return -1;
            }
        }
        String suffix = config.RtspUrlSuffix == null ? "" : config.RtspUrlSuffix.replaceFirst("^/+", "");
        // the port travels as a short: above 32767 it arrives negative
        String url = "rtsp://" + host + ":" + (config.iPort & 0xffff) + "/" + suffix;
        ReflectionHelpers.callInstanceMethod(BVRtspServer.getInstance(), "openUrl", ClassParameter.from(String.class, url));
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
