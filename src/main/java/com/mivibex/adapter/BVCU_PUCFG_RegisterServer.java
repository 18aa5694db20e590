package com.mivibex.adapter;

/**
 * Registration server settings, where index selects which server entry this describes.
 */
public class BVCU_PUCFG_RegisterServer {
    public String szUserName;        		//用户名
    public String szPassword;              	//密码
    public String szAddr;                  	//服务器地址
    public int iPort;                      	//端口
    public int iProto;                     	//协议
    public int iKeepAliveTimeout;          	//心跳包间隔
    public int index;						// 服务器索引 H323(0) 28181(1)
    public int iStreamPathWay; // 码流转发路线优先级
}
