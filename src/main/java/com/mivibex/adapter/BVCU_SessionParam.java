package com.mivibex.adapter;

/*
[Comment]
    会话参数

[Description]
    该结构包括实体属性信息以及协议信息，是启动服务必须的内容，客户程序可以拥有多路会话，每一路会话就是服务器对象在运行期的一个实例，　
    我们通常称之为会话实例。在同一区域，一台设备同时只能在一个服务器上登录。因此，会话的建立可以被看成是一次注册(登录)的执行，同时
    会话可以保持到连续登录的时间，审查机制由服务器去完成。
    
    具有相同区域代码身份信息拥有不同会话结构的，一般是同一设备的客户端软件，审查机制由服务器去完成。

[Define]
    typedef struct tagBVCU_SessionParam
    {
    public:
        BVCU_EntityInfo stEntityInfo;   //实体信息（视频客户端 CU、监控平台 MU 、前端设备 PU）
                                        //见$(Reference)BVCU_Struct.hpp//BVCU_EntityInfo
        char   szServerAddr[64];        //服务器地址，以符合规则的字符串形式输入
        int     iServerPort;            //服务器端口
        char   szClientID[64];          //客户端ID，可以是用户ID也可以是设备ID
        char   szUserName[32];          //用户名，结尾自带null字符
        char   szPassword[32];          //用户密码，结尾自带null字符
        char   szUserAgent[32];         //用户代理字段，定义注册上线时的模式（监控或管理：MONITOR,MANAGER），见宏定义
        int     iClientType;            //客户端类型，见$(Reference)BVCU_Type.hpp//BVCU_CLIENTTYPE
        int     iCmdProtoType;          //连接的协议类型，见$(Reference)BVCU_Type.hpp//BVCU_CMDPROTOTYPE
        int     iTimeOut;               //通信超时，毫秒
        int     iKeepaliveInterval;     //保活信息通讯间隔,毫秒
        int     iMaxChannelOpenCount;   //该服务最多允许打开通道数量
    } BVCU_SessionParam;
*/

    public class BVCU_SessionParam
    {
        /**
         * Everything needed to start one session. A device may be logged in to only one server in
         * a region at a time, so each session amounts to one login.
         */
        public BVCU_EntityInfo stEntityInfo;   //实体信息（视频客户端 CU、监控平台 MU 、前端设备 PU）
        public String   szServerAddr;        //服务器地址，以符合规则的字符串形式输入
        public int     iServerPort;            //服务器端口
        public String   szClientID;          //客户端ID，可以是用户ID也可以是设备ID
        /**
         * The native buffers are 32 bytes including the terminating null, so user name and
         * password can use at most 31 bytes.
         */
        public String   szUserName;          //用户名，结尾自带null字符
        public String   szPassword;          //用户密码，结尾自带null字符
        public String   szUserAgent;         //用户代理字段，定义注册上线时的模式（监控或管理：MONITOR,MANAGER），见宏定义
        public int     iClientType;            //客户端类型，见$(Reference)BVCU_Type.hpp//BVCU_CLIENTTYPE
        public int     iCmdProtoType;          //连接的协议类型，见$(Reference)BVCU_Type.hpp//BVCU_CMDPROTOTYPE
        public int     iTimeOut;               //通信超时，毫秒
        /**
         * Milliseconds; 30000 sends a keepalive every 30 seconds.
         */
        public int     iKeepaliveInterval;     //保活信息通讯间隔,毫秒
        /**
         * Upper limit on channels this service may have open.
         */
        public int     iMaxChannelOpenCount;   //该服务最多允许打开通道数量      
    }
