/*
 * Holds a process-wide BVPU singleton that pairs static native entry points for feeding audio,
 * video, GPS data and options into the native layer with Java listener hooks. InitCoreSDK creates
 * the single instance, and its constructor stores itself in coreSDK before calling registerSelf.
 * Listeners live in fields written by the static setters, and each dispatch method checks for
 * null, so an event that arrives before a listener is set is dropped rather than queued.
 * setMediaMuxer2CallBack needs InitCoreSDK to have run first.
 */
package com.mivibex.coresdk;

import android.graphics.Rect;

import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.bean.JNIMessage;
import com.mivibex.pu.EncodeKeyFrameListener;
import com.mivibex.pu.bean.ResampleConfig;
import com.mivibex.pu.extcam.UVCAudioDataCallback;

public class BVPU {

    public interface MediaMuxerCallback {
        void control(JNIMessage msg);
    }

    public native static void setUseEncodeVideoData(boolean bUseEncodeVideoData);

    public native static boolean isUseEncodeVideoData();

    private native void registerSelf();

    public native static void Initialize();

    public native static int InitializeSDK26();

    public native static void Finish();

    public native static void Auth(Object obj, String path);

    public native static void IMEI(Object obj, String imei);

    public native static void setContext(Object obj);

    public native static void InputOrientation(int nori);


    /////////////////////音频扩展///////////////////////////
    public native static int SetAudioRecorderParam(int sampleRate, int channels, int format, int save);
    public native static void UVCAudioInit();
    public native static int InputAudioData(byte[] data, int len, long pts);
    /**
     * Static, so one listener is shared by the whole process; pcmData forwards to whichever one
     * was set last, and null stops forwarding.
     */
    private static UVCAudioDataCallback uvcAudioDataCallback;
    public static void setUvcAudioDataCallback(UVCAudioDataCallback cb) {
        uvcAudioDataCallback = cb;
    }
    /**
     * Hands the array to the listener unchanged; with no listener set the data is discarded.
     */
    public void pcmData(byte[] data) {
        if (uvcAudioDataCallback == null)
            return;
        uvcAudioDataCallback.data(data);
    }

    public native static int ABGRToNV21(byte[] input, int iw, byte[] output, int ow, int width, int height);

    /**
     * Assigned in the constructor before registerSelf runs, so the singleton is already in place
     * during native registration.
     */
    private static BVPU coreSDK;
    /**
     * Private, so InitCoreSDK is the only way to create the instance.
     */
    private BVPU() {
        coreSDK = this;
        registerSelf();
    }

    /***
     * 视频OSD叠加
     * @param argbArr ARGB32数组
     * @param width 视频宽
     * @param height 视频高
     * @param stride 视频线宽
     */
    public native static void RenderOSD(byte[] argbArr, int width, int height, int stride,boolean is420);

    public native String GetSDKOptionString(int i);

    public native int SetSDKOptionString(int i, String str);

    public native static int GetSDKOptionInt(int i);

    public native static int SetSDKOptionInt(int i, int j);

    public native static int PostMessageToNative(JNIMessage m);

    /**
     * Reads the listener through the singleton rather than this, so every instance dispatches to
     * the same callback.
     */
    private void controlMediaMuxer(JNIMessage msg) {
        if (coreSDK.mediaMuxer2CB == null)
            return;
        coreSDK.mediaMuxer2CB.control(msg);
    }

    private MediaMuxerCallback mediaMuxer2CB;

    /**
     * Dereferences coreSDK, so calling this before InitCoreSDK throws NullPointerException.
     */
    public static void setMediaMuxer2CallBack(MediaMuxerCallback mediaMuxerCallback) {
        coreSDK.mediaMuxer2CB = mediaMuxerCallback;
    }

    /*****
     * 公共信息返回
     */

    public interface CommonMessageFromNativeCallback {
        void callback(JNIMessage msg);
    }

    public static void setCommonMessageFromNative2CallBack(CommonMessageFromNativeCallback cb) {
        // The field is static, so the qualifier is only evaluated and never dereferenced, and this
        // works even before InitCoreSDK has created the singleton.
        coreSDK.commonMessageFromNative2CB = cb;
    }

    private static CommonMessageFromNativeCallback commonMessageFromNative2CB;

    public static void postCommonMessageFromNative(JNIMessage msg) {
        if (commonMessageFromNative2CB == null) return;
        commonMessageFromNative2CB.callback(msg);
    }

    /**
     * Only the first call creates the instance; later calls keep the existing one and its
     * callbacks.
     */
    public static void InitCoreSDK() {
        if (coreSDK == null) {
            coreSDK = new BVPU();
        }
    }

    public native static int InputEncodeVideoData(byte[] data, int len, long pts, int flags,int encodeType , int streamID);

    public native static int SetInputVideoFormat(int width, int height, int format, int fps, int encodemode);

    public native static int SetInputAudioFormat(int format, int input, int encode, int fun);

    public native static int InputVideoData(byte[] data, int dw, long pts, int width,int height);

    public native static int InputUSBCamVideoData(byte[] data, int dw, long pts,int video_type);

    public native static int InputGPSData(BVCU_PUCFG_GPSData gpsdata);

    /**
     * Separate from the CoreSDK field of the same name, so each class keeps its own frame listener
     * and switches its own native option.
     */
    private static PreviewCallback2 mPCB;

    public static void setPreviewCb(PreviewCallback2 cb) {
        // 17: 开关native视频帧回调
        if (cb != null) {
            BVPU.SetSDKOptionInt(17, 1);
        } else {
            BVPU.SetSDKOptionInt(17, 0);
        }
        // The native option changes before the field is stored, so frames that arrive between the
        // two steps still see the previous listener, or are dropped if it was null.
        mPCB = cb;
    }

    private static EncodeKeyFrameListener sKeyFrameListener;

    public static void setEncodeKeyFrameListener(EncodeKeyFrameListener cb) {
        sKeyFrameListener = cb;
    }

    /**
     * A key-frame request with no listener set is ignored.
     */
    public static void requestKeyFrameFromNative() {
        if (sKeyFrameListener != null) {
            sKeyFrameListener.onRequestKeyFrame();
        }
    }


    public native static byte[] EncodeG711AFromPCM(short[] pcmArr, int iArrLen);

    // native回调输出视频帧
    private void outputUVCStream(byte[] data, int w, int h, int size) {
        if (mPCB != null)
            mPCB.onPreviewFrame2(data, w, h, size);
    }

    public static native Rect detectMotionFrame(byte[] frame, int width, int height);

    /**
     * Forwards only to the com.mivibex.pu callback, so these messages never reach the CoreSDK
     * debug listener.
     */
    public static void debugLog(int line, String text) {

        if (mDebugLogCallBack != null) {
            mDebugLogCallBack.Log(line, text);
        }
    }

    /********
     * jpg加密
     *
     * @param offset
     * @param count
     * @param frame
     */
    public static native void jpgCryption(byte[] frame, int offset, int count);

    public static native byte[] GetResampleData(int NO);

    public static native int CreateResampleProcessor(ResampleConfig resampleConfig);

    public static native void ReleaseResampleProcessor(int NO);

    public static native int InputResampleData(int NO, byte[] data, int len);

    public static native boolean restoreVideoFile(String dirPath, String file);

    /**
     * This is com.mivibex.pu.DebugLogCallBack, a different type from the
     * com.mivibex.coresdk.DebugLogCallBack that CoreSDK uses. The two classes hold separate
     * callbacks.
     */
    private static com.mivibex.pu.DebugLogCallBack mDebugLogCallBack;

    /**
     * Replaces any earlier callback; null turns forwarding off.
     */
    public static void setDebugLogCallBack(com.mivibex.pu.DebugLogCallBack cb) {
        mDebugLogCallBack = cb;
    }

}
