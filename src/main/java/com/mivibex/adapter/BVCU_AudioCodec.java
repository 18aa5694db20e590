/*
 * Plain holder of audio codec settings: codec, sample format, bitrate, channels, sample rate and
 * extra data.
 */
package com.mivibex.adapter;

public class BVCU_AudioCodec {
    public int codec;
    public int eSampleFormat;
    public int iBitrate;
    public int iChannelCount;
    public int iExtraDataSize;
    public int iSampleRate;
    public String pExtraData;
}
