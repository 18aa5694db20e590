/*
 * Audio media description holding a codec list with a zero-based current index, a TCP flag and a
 * port.
 */
package com.mivibex.bv28181.adapter;

import java.util.ArrayList;

public class BVGB28181CSP_AudioMediaDes {

    /*音频通道数,多个通道视为音频切换*/
    public int iCount;

    /*当前音频通道的下标,下标从0开始*/
    public int iCurIndex;

    /*多通道时的第一个音频通道,通道序号*/
    public ArrayList<BVGB28181CSP_AudioCodec> stAudios;

    /*通道分配到不同的端口上*/
    public int bOverTCP;

    /*音频数据的TCP/RTP端口*/
    public int iPort;
}
