package com.mivibex.bv28181.adapter;

public class BVGB28181CSP_CmdMsgInfo {
    public int hSession;   //会话句柄
	
	public int   iMethod;  //消息方法, 参见 EBVGB28181CSP_Cmd_Type
	public int   iSubMethod; //消息子方法
	public String szSourceID; //源ID
	public String szTargetID; //目标ID

    /**
     * Held as an int here, unlike the Object pUserData in BVGB28181CSP_Command.
     */
    public int pUserData;  //用户数据
    public int iSubscribeNum  ;       		//订阅序号，外面请求的订阅序号，里面回复的订阅序号
	public int iSubscribeExpires    ;     		//订阅过期时间 点播时填写的是媒体流时长
	public int iTimeOut;   //超时时间,单位ms，定时器超时未收到回复则会触发超时事件
	
}
