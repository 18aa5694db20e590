package com.mivibex.bv28181.adapter;

/**
 * Codec codes: PS, H264 and H265 also name muxing formats, G711A, AAC and G726 are audio only, and
 * 0 is unknown.
 */
public class BVGB28181CSP_CODEC {
    //未知

    /*音视频编码*/
    public static final int BVGB28181CSP_CODEC_UNKNOWN = 0;

    /*PS 封装(作为音视频封装格式存在)*/
    public static final int BVGB28181CSP_CODEC_PS = 1;

    /*H264 压缩，H264/AAC 封装(作为音视频封装格式存在)*/
    public static final int BVGB28181CSP_CODEC_H264 = 2;

    /*H265 压缩，H265/AAC 封装(作为音视频封装格式存在)*/
    public static final int BVGB28181CSP_CODEC_H265 = 3;

    /*G.711A 压缩/G711(作为音频封装格式存在)*/
    public static final int BVGB28181CSP_CODEC_G711A = 4;

    /*AAC 压缩/AAC(作为音频封装格式存在)*/
    public static final int BVGB28181CSP_CODEC_AAC = 5;

    /*G726 压缩/G726(作为音频封装格式存在)*/
    public static final int BVGB28181CSP_CODEC_G726 = 6;
}
