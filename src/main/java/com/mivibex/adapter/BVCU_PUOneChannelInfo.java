package com.mivibex.adapter;

/*
[Comment]
    单路通道信息
    
[Description]
    本结构用于保存某一路通道的通用信息，其中包括通道名字，云台索引，传输方向等信息。该结构一般用于该从PU返回的
BVCU_PUChannelInfo 结构的同名成员进行标识。 

BVCU_PUChannelName 用于对通道的名字和代号进行修改的接口，传输的结构为BVCU_PUChannelInfo。
获取通道名字以及能力的接口，传输的结构为BVCU_PUChannelInfo。
    
[Define]
    typedef struct tagBVCU_PUOneChannelInfo
    {
    public:
        char    szName[128];      //通道名
        int     iMediaDir;        //媒体方向，标识这路通道是什么方向，这里是四个值的组合，是音频输入输出
                                  //和视频输入输出的组合。
                                  //见$(Reference)BVCU_DevInfo.hpp//BVCU_MEDIADIR
        int     iPTZIndex;        //云台索引,取值为从0开始计数。如果不支持云台控制，填写为-1。
        int     iChannelIndex;   //通道索引，取值为从0开始计数。
    } BVCU_PUOneChannelInfo;
    
[Note]
    1. 关于媒体方向的说明，见$(Reference)BVCU_DevInfo.hpp//BVCU_MEDIADIR，
    
       
[See]
    BVCU_PUChannelName
*/

public class BVCU_PUOneChannelInfo {
	public String szName; //通道名
	/**
	 * A bit combination of audio and video input and output directions, not a single enum value.
	 */
	public int iMediaDir; //媒体方向
	/**
	 * -1 when the channel has no PTZ control, otherwise counted from 0.
	 */
	public int iPTZIndex; //云台索引
	public int iChannelIndex; //通道索引
}
