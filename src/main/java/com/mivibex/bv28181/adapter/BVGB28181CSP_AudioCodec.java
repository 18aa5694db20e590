/*
 * Plain holder for one audio codec's settings, plus private header bytes whose length is kept
 * separately.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181CSP_AudioCodec {

    /*音频编码格式*/
    public int codec;

    /*音频采样位宽,bit*/
    public int iSampleFormat;

    /*音频采样率,Hz*/
    public int iSampleRate;

    /*音频码率,bps*/
    public int iBitrate;

    /*声道数*/
    public int iChannelCount;

    /*私有头数据长度*/
    public int iExtraDataSize;

    /*私有头数据*/
    public byte[] pExtraData;
}
