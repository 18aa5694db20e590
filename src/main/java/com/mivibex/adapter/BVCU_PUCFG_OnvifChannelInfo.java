package com.mivibex.adapter;

/**
 * Holds the ONVIF connection for one IP channel: login, address and device identity, then the
 * transport settings. Each transport setting comes as a scalar that holds the current value, next
 * to an int array of allowed values. Nothing here checks that the scalar is a member of its list,
 * so whoever writes the scalar should take it from the list.
 */
public class BVCU_PUCFG_OnvifChannelInfo {
    public String szUserName;		//用户名
    public String szPassword;		//密码
    public String szAddr;			//ONVIF协议地址
    /**
     * The port is an int with no range check.
     */
    public int iPort;		        //端口

    public String szIPConfigName;		//IP通道配置名称
    public String szIPDevID;			//IP通道设备IP
    public String szIPDevName;			//IP通道设备名称

    public int iTransportProtocol;		            //获取IP通道流的网络传输协议（0：UDP，1：HTTP，2：RTSP）
    public int[] iTransportProtocolList;			//网络传输协议列表，在此列表中选择参数赋值给iTransportProtocol
    public int iTransStreamModeForLocalMainStream;	//获取本地端主码流IP通道的码流传输模式（0：单播，1：组播）
    public int iTransStreamModeForLocalSubStream;	//获取本地端子码流IP通道的码流传输模式（0：单播，1：组播）
    public int[] iTransStreamModeList;				//码流传输模式（0：单播，1：组播列表），在此列表中选择参数分别赋值给iTransStreamModeForXXXXMainStream，iTransStreamModeForXXXXSubStream
    public int iRemoteChannelIndex;		            //获取指定IP通道的索引，远程IP通道索引比本地通道索引晚1，查找选定的IP通道所对应的iRemoteChannelList中的索引并赋值给iRemoteChannelIndex
    public int[] iRemoteChannelList;			    //远程通道列表，在此列表中选择参数赋值给iRemoteChannelIndex
}
