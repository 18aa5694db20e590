package com.mivibex.adapter;

/*
[Comment]
    查询的消息过滤条件

[Description]
    该接口用于向服务器请求某一段消息中满足用户查询条件的消息列表的查询选项设置。

[Define]
    typedef struct tagBVCU_Search_IMMsgFilter
    {    
    public:    
        char szConfID[64];           //消息所属的会议ID
        char szSendDevID[64];        //发送者ID
        char szRecvDevID[64];        //接收者ID
        char szSendUserID[64];       //发送者用户ID
        char szRecvUserID[64];       //接收者用户ID
        int iMsgType;                //消息类型
        long iStartTime;             //开始时间，从UTC1970年起至开始时间间隔的秒
        long iEndTime;               //结束时间，从UTC1970年起至结束时间间隔的秒
        int iHasBeenRecv;            //消息是否被对方接收，1：已接收，0：未接收，其他：不限制 
        int iOption;                 //查询操作标志
        inline std::string  GetMsgContent() 
        inline void SetMsgContent(const std::string & szText) 
    } BVCU_Search_IMMsgFilter;

[See]
   $(Reference)BVCU_Interface.hpp//BVCU_SEARCH_OP_IMMSG
*/

public class BVCU_Search_IMMsgFilter {
	public String szConfID;           //消息所属的会议ID
	public String szSendDevID;        //发送者ID
	public String szRecvDevID;        //接收者ID
	public String szSendUserID;       //发送者用户ID
	public String szRecvUserID;       //接收者用户ID
	public int iMsgType;                //消息类型
	/**
	 * Both limits are seconds since 1970 UTC. A millisecond value would be 1000 times too large.
	 */
	public long iStartTime;             //开始时间，从UTC1970年起至开始时间间隔的秒
	public long iEndTime;               //结束时间，从UTC1970年起至结束时间间隔的秒
	public int iHasBeenRecv;            //消息是否被对方接收，1：已接收，0：未接收，其他：不限制 
	/**
	 * Built from BVCU_SEARCH_OP_IMMSG: one scope value ORed with one matching mode.
	 */
	public int iOption;                 //查询操作标志
	public String    stMsgContent;        //消息内容

}
