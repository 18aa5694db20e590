package com.mivibex.adapter;

/*
[Comment]
    PU列表信息

[Description]
    该结构用于向上返回服务下前端PU情况，机构整体携带PU能力，已经通道能力(包含AV：音视频能力，)

[Define]
    typedef struct tagBVCU_Search_PUList
    {
    public:
        char szPUID[64];         //PU 编号
        char szPUName[128];      //PU 名称
        int iAlertInCount;       //报警输入量
        int iAlertOutCount;      //报警输出量
        int iSerialPortCount;    //串口数
        int iChannelCount;       //通道数量，需预先分配2048路放BVCU_PUCFG_ChannelInfo 用于接收
        
        BVCU_PUCFG_ChannelInfo  pChannel[1]; //本地通道数量(视频输入)
                                 //其中iChannelIndex = (unsigned short)信号类型 + (unsigned short)标号
                                 //范围是0～255
        int iVideoInCount;       //视频输入数量
        int iAudioInCount;       //音频输入数量
        int iAudioOutCount;      //音频输出量
        int iAVCount;            //音视频综合输入量
            
        int iStorageCount;       //硬盘数量
        int iGPSCount;           //GPS设备个数，一般0或1
        int iPTZCount;           //PTZ设备个数，即能用于云台控制的串口数
        
        int iLongitude;          //经度，经度值+180000 000
        int iLatitude;           //纬度，纬度值+90000 000
        
        BVCU_WallTime stBootTime;   //启动时间  
        BVCU_WallTime stOnlineTime; //在线时间(最后在线时间)
        
        int iOnlineStatus;  //固定4=5进行查询,在线状态 需要进行表标示,表示是否在线，不能向上公布，只有内部
                                                 //使用,见BVCU_OnlineStatus
        
        int iOnlineThrough; //上线途径,见 $(Reference)BVCU_DevInfo.hpp//BVCU_PU_ONLINETHROUGH
                                                 
        int iStreamPathWay; //码流走向  传输途径信息，是VTDU组定义传输途径的标志 (尤其是穿透方式调取，是GME预留标识),见$(Reference)BVCU_DevInfo.hpp//BVCU_SESSION_TRANS
        int iReserve; 
    }BVCU_Search_PUList;
*/

public class BVCU_Search_PUList {
	public String  szPUID;           //PU 编号
	public String  szPUName;         //PU 名称
	public int  iAlertInCount;       //报警输入量
	public int  iAlertOutCount;      //报警输出量
	public int  iSerialPortCount;    //串口数
	/**
	 * pChannel holds this many entries. The native side pre-allocates room for 2048 channels.
	 */
	public int  iChannelCount;       //通道数量
	public BVCU_PUCFG_ChannelInfo  pChannel[];     //本地通道数量
	public int  iVideoInCount;       //视频输入数量
	public int  iAudioInCount;       //音频输入数量
	public int  iAudioOutCount;      //音频输出量
	public int  iAVCount;            //音视频综合输入量
	        
	public int  iStorageCount;       //硬盘数量
	public int  iGPSCount;           //GPS设备个数，一般0或1
	public int  iPTZCount;           //PTZ设备个数，即能用于云台控制的串口数
	        
	/**
	 * Subtract 180000000 for longitude and 90000000 for latitude; those stored values mean zero.
	 */
	public int  iLongitude;          //经度，经度值+180000 000
	public int  iLatitude;           //纬度，纬度值+90000 000
	        
	public BVCU_WallTime  stBootTime;   //启动时间  
	public BVCU_WallTime  stOnlineTime; //在线时间(最后在线时间)
	        
	/**
	 * Values as in BVCU_OnlineStatus; for internal use only.
	 */
	public int  iOnlineStatus;  //在线状态 
	        
	/**
	 * Values from BVCU_PU_ONLINE_THROUGH.
	 */
	public int  iOnlineThrough; //上线途径,
	                                                        
	/**
	 * Values as in BVCU_SESSION_TRANS.
	 */
	public int iStreamPathWay; //码流走向  传输途径信息，是VTDU组定义传输途径的标志 (尤其是穿透方式调取，是GME预留标识).

	public int iReserve; 

}
