/*
 * Static JNI binding for an RTMP publisher in the "bvrtmp" library. load() must run before any
 * native method is called, or the call fails with UnsatisfiedLinkError. Status ints come back
 * through onNativeCallback to a single listener held in a static field, so the last
 * setOnStatusListener call wins for the whole process.
 */
package com.mivibex.rtmp;

public class BVRtmp {

    public static OnStatusListener mlistener = null;
    public static void load(){
        System.loadLibrary("bvrtmp");
    }

    // 连接rtmp服务器
    public static native int open(String url);
    /** 设置视频参数 */
    public static native int setVideoParam(int bitRate, int frameRate, int colorFormat, int height, int width, int keyFrameInterval);
    /** 创建视频编码器 */
    public static native int init();
    /** 设置音频参数 */
    public static native int setAudioParam(int channel_count, int pcm_format, int sample_rate, int bit_rate);
    /** 输入视频数据 */
    public static native int inputVideoData(byte[] pBuffer, int bufLen, int width, int height, long pts);
    /** 输入编码后视频数据 */
    public static native int inputEncodeVideoData(byte[] data, int length, boolean isKeyFrame);

    public static native int inputAudioData(byte[] data, int len, long audioTime);
    // 关闭rtmp流, 回收编码器
    public static native int close();
    // 释放rtmp资源
    public static native int deinit();

    public static void setOnStatusListener(OnStatusListener listener){
        mlistener = listener;
    }

    /**
     * Copies mlistener into a local, so a concurrent change to null between the check and the call
     * cannot throw.
     */
    private static void onNativeCallback(int status){
        OnStatusListener listener = mlistener;
        if(listener != null){
            listener.onStatus(status);
        }
    }
    // 相关回调
    public interface OnStatusListener {
        public void onStatus(int status);
    }
}
