package com.mivibex.adapter;

/**
 * Summary of one device: identity, channels, module counts, status and position.
 */
public class BVCU_PUCFG_PUChannelInfo {
    public int iStreamPathWay;	//码流转发路线优先级
    public String szPUName;		// 前端设备名称
    public String szPUID;		// 前端设备编号

    public BVCU_PUCFG_ChannelInfo[] pChannel;	// 分通道信息
    /**
     * The count is carried separately, so keep it in step with pChannel.
     */
    public int iChannelCount;					// 通道个数

    public int iGPSCount;			//GPS模块个数
    public int iPTZCount;			//PTZ云台个数
    public int iSerialPortCount;	//串口个数
    public int iAlertOutCount;		//报警输出个数
    public int iAlertInCount;		//报警输入个数
    public int iAVCount;			//合路音视频数
    public int iVideoInCount;		//视频输入个数
    public int iAudioInCount;		//音频输入个数
    public int iAudioOutCount;		//音频输出个数
    public int iStorageCount;		//存储设备个数

    public int iOnlineStatus;		//在线状态，0表示不在线，1表示在线
    public BVCU_WallTime stOnlineTime;		//在线时长
    public int iOnlineThrough;		//上线通道，H.323\GB28181\hytera

    public int iBootDuration;		//开机持续时间
    public BVCU_WallTime stBootTime;		//开机持续时间

    /**
     * Set by hand, so it can differ from live GPS reports.
     */
    public int iLatitude;			// Latitude and Longitude 纬度和经度，是设备当前的定位（手动设定）
    public int iLongitude;

    public int iReserve[];			// 保留，填0
}
