/*
 * One media unit passed to or from XkCodecTask; iPts is in microseconds, like MediaCodec
 * presentation times.
 */
package com.mivibex.bigwheel.codec.bean;

public class XkCodec_Packet {
    public int      iMediaType;   //   为XK_MEDIA_AUDIO或者XK_MEDIA_VIDEO, 分别表示数据是音频还是视频
    public long     iPts;
    public int      iFlag;
    public byte[]   pData;
    public int      iDataSize;
    public int      iOffset;
}
