package com.mivibex.adapter;

/*
[Comment]
    服务器参数

[Description]
    该接口用于指定服务器的设置。

[Define]
    struct BVCU_ServerParam
    {
    public:
    //用户代理字段串
    #define MONITOR _T("monitor")
    #define MANAGER _T("manager")
        
        char   szServerAddr[64]; //服务器地址，以符合规则的字符串形式输入
        int     iServerPort;    //服务器端口
        char   szUserName[32];  //用户名，结尾自带null字符
        char   szPassword[32];  //用户密码，结尾自带null字符
        char   szUserAgent[32]; //用户代理字段，定义注册上线时的模式（监控或管理：MONITOR,MANAGER），见宏定义
        char   szClientID[64];  //客户端ID，可以是用户ID也可以是设备ID
        char   szUKeyID[64];    //UKEY的唯一ID，用户验证
        char   szUkeyCode[64];  //用户输入的ukey密码编码值
        int     iTimeOut;       //通信超时，毫秒
        int     iCmdProtoType;  //连接的协议类型
                                //见$(Reference)BVCU_Type.hpp//BVCU_CmdProtoType
        int     iSize;          //结构本身的大小，用于版本后续确认
        void   *pUserData;      //用户数据，传递额外信息
        BVCU_ServerParam                      //缺省构造函数
    } BVCU_ServerParam;
    
[See]
   BVCU_SessionParam
*/

public class BVCU_ServerParam {
	//用户代理字段串
	public static final  String MONITOR = "monitor";
	/**
	 * The only valid szUserAgent values. They choose whether registration is for monitoring or for
	 * management.
	 */
	public static final  String MANAGER = "manager";

	public    String szServerAddr ; //服务器地址，以符合规则的字符串形式输入
	public int     iServerPort;    //服务器端口
	/**
	 * The native buffers are 32 bytes including the terminating null, so user name and password
	 * can use at most 31 bytes.
	 */
	public String  szUserName;  //用户名，结尾自带null字符
	public String  szPassword;  //用户密码，结尾自带null字符
	public String  szUserAgent; //用户代理字段，定义注册上线时的模式（监控或管理：MONITOR,MANAGER），见宏定义
	public String szClientID ; //客户端ID，可以是用户ID也可以是设备ID
	public String szUKeyID ; //UKEY的唯一ID，用户验证
	public String szUkeyCode ; //用户输入的ukey密码编码值
	/**
	 * Milliseconds; 5000 means five seconds.
	 */
	public int     iTimeOut;       //通信超时，毫秒
	public int     iCmdProtoType;  //连接的协议类型
	                            //见$(Reference)BVCU_Type.hpp//BVCU_CmdProtoType
	public int     iSize;          //结构本身的大小，用于版本后续确认
	public Object   pUserData;      //用户数据，传递额外信息
}
