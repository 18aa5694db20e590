/*
 * Snapshot of one media dialog: its open and control parameters, its creation time and uptime,
 * receive statistics for audio and video (short- and long-term bitrate, loss rate, packet and
 * frame totals), send-side statistics, and playback frame rates.
 */
package com.mivibex.adapter;

public class BVCU_DialogInfo {
    public BVCU_DialogParam stParam;
    public BVCU_DialogControlParam stControlParam;
    public long iCreateTime;                                //会话成功被创建的时刻
    public long iOnlineTime;                                //已在线的时间数，单位：秒

    /**
     * The byte totals are kept as int, while the packet and frame totals below use long for a
     * wider range.
     */
    public int iSendTotalDatas;                             //已发送的数据字节数，每收到1K就累加1，即由1024变为1025
    public int iRecvTotalDatas;                             //已接收的数据字节数，每收到1K就累加1，即由1024变为1025

    /**
     * Loss rates are percentages from 0 to 100, and short-term and long-term fields give the same
     * measure over two time windows.
     */
    public int iAudioKbpsShortTerm;                         //接收音频时短时间内的 KBPS
    public int iAudioLostRateShortTerm;                     //接收音频时短时间内的丢包率（0~100）
    public long iAudioTotalPackets;                         //接收音频总的包数
    public int iAudioKbpsLongTerm;                          //接收音频时长时间内的 KBPS
    public int iAudioLostRateLongTerm;                      //接收音频时长时间内的丢包率（0~100）
    public long iAudioTotalFrames;                          //接收音频总的帧数

    public int iVideoKbpsShortTerm;                         //接收视频时短时间内的 KBPS
    public int iVideoLostRateShortTerm;                     //接收视频时短时间内的丢包率（0~100）
    public long iVideoTotalPackets;                         //接收视频总的包数
    public int iVideoKbpsLongTerm;                          //接收视频时长时间内的 KBPS
    public int iVideoLostRateLongTerm;                      //接收视频时长时间内的丢包率（0~100）
    public long iVideoTotalFrames;                          //接收视频总的帧数

    /**
     * The _Send fields give the short-term figures for the outgoing direction, plus a frame rate
     * reported back by the far end and an observed bandwidth.
     */
    public int iAudioKbpsShortTerm_Send;           //发送音频时短时间内的 KBPS
    public int iAudioLostRateShortTerm_Send;       //发送音频时短时间内的丢包率（0~100）
    public int iVideoKbpsShortTerm_Send;           //发送视频时短时间内的 KBPS
    public int iVideoLostRateShortTerm_Send;       //发送视频时短时间内的丢包率（0~100）
    public int iVideoRecvFPSShortTerm_Send;        //终端报上来的短时间内本身接收到的帧率（近似）。
    public int iGuessBandwidthSend;                //观察到的本流的带宽数据。


    public int iVideoRecvFPSShortTerm;             //接收回放时视频短时间内的帧率
    public int iVideoRecvFPSLongTerm;              //接收回放时视频长时间内的帧率
}
