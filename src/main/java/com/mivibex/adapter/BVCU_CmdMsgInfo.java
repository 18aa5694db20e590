/*
 * Routing data for a command message: source and target IDs with their indexes, a user-data handle
 * held as long, and a timeout.
 */
package com.mivibex.adapter;

public class BVCU_CmdMsgInfo {
    public String szSourceID;  //消息的来源ID
    public int iSourceIndex;  //来源Index
    public String szTargetID;  //消息的目的ID
    public int iTargetIndex;  //目的Index
    public long pUserData;  //消息接收者关联的用户对象指针，比如窗口，一个用户，一个服务器对象
    public int iTimeOut;   //消息在CMS转发服务器中的超时控制值
}
