package com.mivibex.adapter;

/**
 * Upgrade server address, path and login.
 */
public class BVCU_PUCFG_UpdateServer {
    public String szAddr;         	//地址
    public int iPort;             	//端口
    public int iProto;            	//协议

    public String szPath; 				//服务器路径
    public String szUserName; 			//用户名
    public String szPassword; 			//密码
}
