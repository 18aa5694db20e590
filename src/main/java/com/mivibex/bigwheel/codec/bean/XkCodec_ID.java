/*
 * Values for XkCodec_Context.iCodecID; open maps H264, H265 and both AAC ids to MIME types and
 * rejects the others.
 */
package com.mivibex.bigwheel.codec.bean;

public class XkCodec_ID {
    public static final int XK_CODEC_ID_AUDIO = 0X100;
    public static final int XK_CODEC_ID_VIDEO = 0X1;
    public static final int XK_CODEC_ID_H264 = 2;      //   h264
    public static final int XK_CODEC_ID_H265 = 3;      //   h265
    public static final int XK_CODEC_ID_AAC_ADTS = 257;    //   AAC_ADTS
    public static final int XK_CODEC_ID_AAC_LATM = 258;    //   AAC_LATM
}
