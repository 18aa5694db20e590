/*
 * Snapshot of one media dialog. It holds the dialog parameters, the creation time, online seconds,
 * and, for video and audio in each direction, counts of total frames, lost frames and total data.
 */
package com.mivibex.bv28181.adapter;

/**
 * stParam has no access modifier, so unlike every other field here it is visible only inside this
 * package.
 */
public class BVGB28181CSP_DialogInfo {

    /*会话信息,BVGB28181_SessionParam*/
    BVGB28181CSP_DialogParam stParam;

    /*本会话的建立时间*/
    public int iCreateTime;

    /*在线时长,秒*/
    public int iOnlineTime;

    /*视频接收帧数量*/
    public int iVideoTotalFrames_recv;

    /*音频接收帧数量*/
    public int iAudioTotalFrames_recv;

    /*视频丢帧数量*/
    public int iVideoLostFrames_recv;

    /*音频丢帧数量*/
    public int iAudioLostFrames_recv;

    /*视频接收数据总量*/
    public int iVideoTotalDatas_recv;

    /*音频接收数据总量*/
    public int iAudioTotalDatas_recv;

    /*视频发送帧数量*/
    public int iVideoTotalFrames_send;

    /*音频发送帧数量*/
    public int iAudioTotalFrames_send;

    /*视频丢帧数量*/
    public int iVideoLostFrames_send;

    /*音频丢帧数量*/
    public int iAudioLostFrames_send;

    /*视频发送数据总量*/
    public int iVideoTotalDatas_send;

    /*音频发送数据总量*/
    public int iAudioTotalDatas_send;
}
