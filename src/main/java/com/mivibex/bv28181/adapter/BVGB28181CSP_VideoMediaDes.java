/*
 * Video counterpart of the audio media description, with a codec list, a zero-based current index,
 * a port and a TCP flag.
 */
package com.mivibex.bv28181.adapter;

import java.util.ArrayList;

public class BVGB28181CSP_VideoMediaDes {

    /*视频通道数,多个通道视为视频切换*/
    public int iCount;

    /*当前视频通道的下标,下标从0开始*/
    public int iCurIndex;

    /*多通道时的第一个视频通道,通道序号*/
    public ArrayList<BVGB28181CSP_VideoCodec> stVideos;

    /*视频数据的TCP/RTP端口*/
    public int iPort;

    /*通道分配到不同的端口上*/
    public int bOverTCP;
}
