package com.mivibex.adapter;

/**
 * Holds one IP channel, with its enable and online flags as 0/1 ints. It carries its ONVIF
 * connection details in a nested object.
 */
public class BVCU_PUCFG_IPChannelInfo {
    public int bEnable;		//使能标志，0表示未允许，1表示允许
    public int iNetProtocol;		//网络协议
    public int iStatus;		// IP通道在线状态，0表示不在线，1表示在线
    public int iIntervalTime;	        		       //校时间隔
    public BVCU_PUCFG_OnvifChannelInfo stOnvifChannelInfo; //ONVIF IP通道配置参数
}
