package com.mivibex.adapter;

/*
[Comment]
    会话信息

[Description]
    该结构包含到同一服务器的多个端点的会话的共享设置，不用于单路会话的特殊设置，另请参阅BVCU_ServerParam和BVCU_SubChannel。

[Define]
    typedef struct tagBVCU_SessionInfo
    {
    public:
        char szLocalIP[64];        //本地IP
        char szDomain[256];        //本地IP所在域
        int  iLocalPort;           //本地端口号
        int  iOnlineStatus;        //服务器在线状态，见$(Reference)BVCU_DevInfo.hpp//BVCU_ONLINESTATUS
        int  iApplierID;           //申请者ID，具体用法参加BVCU_ServerParam说明
        int  iReserved;            //保留
        char szServerID[64];       //服务器ID
        char szServerName[128];    //服务器名称
        char szServerVersion[128]; //服务器版本号
        
        long iLoginTime;           //最近一次上线的时间，从UTC1970年起至登录的时间间隔的秒
        long iOnlineTime;          //最近一次状态为在线的时间，从UTC1970年起至到达该状态的时间间隔的秒
    } BVCU_SessionInfo;
*/

public class BVCU_SessionInfo {
	/**
	 * Shared by all endpoints connected to the same server, not set per channel.
	 */
	public String szLocalIP; //本地IP
	public String szDomain; //本地IP所在域
	public int  iLocalPort; //本地端口号
	/**
	 * Same value set as BVCU_ONLINESTATUS.
	 */
	public int  iOnlineStatus; //服务器在线状态
	public int  iApplierID; //申请者ID
	public int  iReserved; //保留
	public String szServerID; //服务器ID
	public String szServerName; //服务器名称
	public String szServerVersion; //服务器版本号

	/**
	 * Both are seconds since 1970 UTC.
	 */
	public long iLoginTime; //最近一次上线的时间，从UTC1970年起至登录的时间间隔的秒
	public long iOnlineTime; //最近一次状态为在线的时间，从UTC1970年起至到达该状态的时间间隔的秒
}
