package com.mivibex.adapter;

/**
 * Command to start or stop a manual recording on one channel.
 */
public class BVCU_PUCFG_ManualRecord {
    public int bStart; //打开或停止
    public int iFileType; //存储类型
    public int iLength; //录音时长
    public int iChannelIndex; //通道
    public String szFileName; //文件名
}
