package com.mivibex.bv28181.adapter;

/**
 * One video channel's encoding settings, with width and height in pixels.
 */
public class BVGB28181CSP_VideoCodec {

    /*视频编码格式*/
    public int codec;

    /*帧率*/
    public int iFrameRate;

    /*压缩率*/
    public int iBitrate;

    /*码率类型*/
    public int iBitrateType;

    /*宽，像素*/
    public int iWidth;

    /*高，像素*/
    public int iHeight;

    /*私有头数据缓冲区*/
    public byte[] pExtraData;

    /*私有头数据缓冲区大小*/
    public int iExtraDataSize;
}
