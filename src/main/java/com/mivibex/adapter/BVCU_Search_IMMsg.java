package com.mivibex.adapter;

/*
[Comment]
    查询的消息结构信息

[Description]
    该结构用于向上返回客户端请求的某一段消息中，满足用户查询条件的消息列表，并携带已接收标识。

[Define]
    typedef struct tagBVCU_Search_IMMsg
    {
    public:
        char szConfID[64];           //消息所属的会议ID
        char szSendDevID[64];        //发送者ID
        char szRecvDevID[64];        //接收者ID
        char szSendUserID[64];       //发送者用户ID
        char szRecvUserID[64];       //接收者用户ID
        int iHasBeenRecv;            //已经接收标识
        int iCombMsgOrder;           //组合消息序号
        BVCU_IM_Msg stMsg;           //消息结构
    } BVCU_Search_IMMsg;

[See]
   $(Reference)BVCU_Interface.hpp//BVCU_SEARCH_OP_IMMSG
*/

public class BVCU_Search_IMMsg {
	/**
	 * One message from an IM search. Sender and receiver are identified by both device ID and user
	 * ID.
	 */
	public String szConfID;           //消息所属的会议ID
	public String szSendDevID;        //发送者ID
	public String szRecvDevID;        //接收者ID
	public String szSendUserID;       //发送者用户ID
	public String szRecvUserID;       //接收者用户ID
	/**
	 * In the filter, 1 means received and 0 means not received.
	 */
	public int iHasBeenRecv;            //已经接收标识
	public int iCombMsgOrder;           //组合消息序号
	public BVCU_IM_Msg stMsg;           //消息结构

}
