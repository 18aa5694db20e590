/*
 * Holds per-camera capture, render, encode and recording settings as public mutable fields; set
 * copies most of them from another instance. encodeColorFormat and tempTransBitrate are static, so
 * one value is shared by every instance and set never copies them.
 */
package com.mivibex.camera;

/**
 * 描述： 相机参数
 */
public class CameraParam {

    public int videoIndex;                                       //摄像机索引号
    public int videoSourceFormat;                                //视频源格式，内部使用
    public static int encodeColorFormat;                         //编码颜色空间，0-YUV 420 Palnar  1-WIMI_MEDIA_CODECID_RGB
    public boolean hasAudioDevice;                               //是否有音频设备，只有使用了OpenGL SurfaceView预览和编码的参数才有效
    public int width;                                            //视频图像宽度（输入）
    public int height;                                           //视频图像高度（输入）
    public int outputFrameRate;                                  //视频输出帧率（用户不需要管）
    public int renderCovertIndex;                    //渲染转换索引
    public int encodeCovertIndex;                    //输出用转换索引
    public int transBitrate;                         //传输码流参数
    public int recordWidth;                                      //录像写入的实际图像宽度
    public int recordHeight;                                     //录像写入的实际图像高度
    public int recordBitrate;                                    //录制的码流设置值
    @Deprecated
    public int processFrameRate;                       //图像处理帧率，使用算法时才能设定，不使用算法时为接近输出帧率的值，GPU处理时默认为输入的帧率
    public static int tempTransBitrate;        //临时设定的码流


    /**
     * Leaves every instance field at Java's defaults: zero for numbers, false for hasAudioDevice.
     */
    public CameraParam() {

    }

    /**
     * Sets only the dimensions, so new CameraParam(1280, 720) still has transBitrate, recordWidth
     * and every other field at 0.
     */
    public CameraParam(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Copies fields one by one from param, which must not be null. processFrameRate is not copied
     * and keeps this object's own value.
     */
    public void set(CameraParam param) {
        outputFrameRate = param.outputFrameRate;
        renderCovertIndex = param.renderCovertIndex;
        encodeCovertIndex = param.encodeCovertIndex;
        width = param.width;
        height = param.height;
        transBitrate = param.transBitrate;
        recordWidth = param.recordWidth;
        recordHeight = param.recordHeight;
        recordBitrate = param.recordBitrate;
        videoIndex = param.videoIndex;
        videoSourceFormat = param.videoSourceFormat;
        hasAudioDevice = param.hasAudioDevice;
    }
}
