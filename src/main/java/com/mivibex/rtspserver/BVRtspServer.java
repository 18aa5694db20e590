/*
 * Process-wide RTSP server front end over JNI. Initialize loads the native libraries,
 * setOnOpenClientCallback registers the listener, and start_server proceeds only when both a
 * config and that listener exist. Server and stream start and stop, plus media input, are static
 * natives. OnOpenClient and openUrl pass client events on to the registered listener.
 */
package com.mivibex.rtspserver;

import com.mivibex.bean.BVRtspServer_ConfigParam;
import com.mivibex.common.BVRSCodecUtils;

public class BVRtspServer implements IBVRtspServer {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BVRtspServer instance = null;
    private IOnOpenClientCallback callback = null;

    private BVRtspServer() {
    }

    public static BVRtspServer getInstance() {
        if (instance == null) {
            synchronized (BVRtspServer.class) {
                if (instance == null) {
                    instance = new BVRtspServer();
                }
            }
        }
        return instance;
    }

    public void Initialize() {
        // Libraries load in list order; if one fails, System.loadLibrary throws
        // UnsatisfiedLinkError and the rest are not loaded.
        System.loadLibrary("c++_shared");
        System.loadLibrary("yate");
        System.loadLibrary("framework");
        System.loadLibrary("sav");
        System.loadLibrary("iconv");
        System.loadLibrary("rtsp_server");
        System.loadLibrary("bvrtspserver");
    }

    @Override
    public int start_server(BVRtspServer_ConfigParam param) {
        // Returns -1 without calling native code when param is null or no callback has been set
        // yet.
        if (param != null && callback != null) {
            // Overwrites the caller's encoder color format with the detected one before starting,
            // so any value set there is replaced.
            param.videoEncode.iColorFormat = BVRSCodecUtils.findColorFormat();
            return BVRtspServer.start(param);
        }
        return -1;
    }

    @Override
    public int stop_server() {
        return BVRtspServer.stop();
    }

    @Override
    public int OnStartStream() {
        return BVRtspServer.startStream();
    }

    @Override
    public int OnStopStream() {
        return BVRtspServer.stopStream();
    }

    public void Finished() {

    }

    public void setOnOpenClientCallback(IOnOpenClientCallback callback) {
        this.callback = callback;
    }

    private native static int start(BVRtspServer_ConfigParam config);

    private native static int stop();

    private native static int startStream();

    private native static int stopStream();

    // 由native层回调
    private void OnOpenClient(int userId) {
        callback.OnOpenClient(userId);
    }

    // 由native层回调
    private void openUrl(String url) {
        callback.openUrl(url);
    }


    public native static int inputVideoData(byte[] pBuffer,
                                            int bufLen,
                                            long pts,
                                            int width,
                                            int height);

    public native static int inputAudioData(byte[] pBuffer,
                                            int bufLen,
                                            long pts);

    public native static int inputVideoEncodeData(byte[] data, int length, long timeStampUs,
                                                  int frameType, int width, int height);

}
