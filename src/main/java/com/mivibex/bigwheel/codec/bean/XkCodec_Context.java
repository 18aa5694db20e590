/*
 * Configuration and state shared between the caller and XkCodecTask: open reads it and writes
 * iColorFormat and pExtraData, while loop writes the output video size and calls fCb with
 * pUserData.
 */
package com.mivibex.bigwheel.codec.bean;

public class XkCodec_Context {
    /**
     * fOnData receives each forwarded output packet; fOnExtraData receives the first non-empty
     * output of a video encoder.
     */
    public interface Codec_Callback{
        void fOnData(Object pUserData, XkCodec_Packet packet);
        void fOnExtraData(Object pUserData, byte[] pExtraData,
                          int iExtraDataSize, long iPts);
    }
    public static final int XK_MEDIA_AUDIO = 0;
    public static final int XK_MEDIA_VIDEO = 1;
    public boolean        bEncode;
    public int            iCodecID;
    public int            iMediaType;           //    参考XK_MEDIA_AUDIO/XK_MEDIA_VIDEO
    public int            iBitrate;             //    比特率
    public int            iExtraDataSize;       //   extraData的大小
    public byte[]         pExtraData;          //   extraData Buffer
    public Object         pUserData;           //   用户数据
    public XkCodec_VideoParam stVideoParam;     //   视频参数
    public XkCodec_AudioParam stAudioParam;     //   音频参数
    public Codec_Callback fCb;
}
