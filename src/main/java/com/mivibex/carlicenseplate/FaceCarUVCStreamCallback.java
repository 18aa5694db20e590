package com.mivibex.carlicenseplate;

/**
 * Receiver for raw camera frames. The byte layout of frame depends on format.
 */
public interface FaceCarUVCStreamCallback {

    /**
     *人车分视频帧回调
     * @param frame 原始视频帧数据
     * @param width 视频宽度
     * @param height 视频高度
     * @param format 视频格式
     */
    void onFaceCarUVCFrame(byte[] frame,int width,int height, int format);

}
