package com.mivibex.adapter;

import java.util.List;

/*
[Comment]
    通道信息

[Description]
    本结构用于保存设备可输出通道的能力信息，其中包含通道数目，以及每个通道的名字，数据传输方向，
    云台索引等信息。该结构一般用于对通道名字、PU索后、输出方向的标识和控制。 
    
[Define]
    typedef struct tagBVCU_PUChannelInfo    
    {
    public:
        char    szPUID[64];      //设备ID
        char    szPUName[128];   //设备名字
        int     iOnlineStatus;   //在线状态
                                 //见 $(Reference)BVCU_DevInfo.hpp//BVCU_ONLINESTATUS
        int     iLongitude;      //设备的初始经度
                                 //经度值+180000 000
        int     iLatitude;       //设备的初始纬度
                                 //纬度值+90000 000
        int     iChannelCount;   //通道数
        tagBVCU_PUOneChannelInfo pChannel[1];//每一路通道信息
        int     iGPSCount;       //GPS设备个数，通常为0或1
    }BVCU_PUChannelInfo;
    
[Note]
    1. 关于在线状态的详细说明，见@BVCU_OnlineStatus
       
[See]
    $(Reference)BVCU_Struct.hpp    //BVCU_PUChannelName
    $(Reference)BVCU_DevInfo.hpp   //BVCU_PUOneChannelInfo
    $(Reference)BVCU_DevInfo.hpp   //BVCU_PU_Info
*/

public class BVCU_PUChannelInfo {
	/**
	 * Mirror of the native channel-info struct. pChannel takes the place of the native
	 * variable-length array, so it is expected to hold iChannelCount entries.
	 */
	public String  szPUID;                   //设备ID
	public String  szPUName;                 //设备名字
	public int  iOnlineStatus;               //设备在线状态
	/**
	 * Stored with an offset so it stays non-negative. Subtract 180000000 to get the signed
	 * longitude; a stored 180000000 means longitude zero.
	 */
	public int  iLongitude;                  //设备的初始经度，经度值+180000 000
	/**
	 * Subtract 90000000 to get the signed latitude; a stored 90000000 means the equator.
	 */
	public int  iLatitude;                   //设备的初始纬度，纬度值+90000 000
	public  int     iChannelCount;           //通道数
	public  List<BVCU_PUOneChannelInfo> pChannel;
	public  int     iGPSCount;               //GPS设备个数，一般0或1
}
