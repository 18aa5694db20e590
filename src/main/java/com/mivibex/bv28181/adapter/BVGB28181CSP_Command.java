/*
 * Plain holder for one signalling command: method and sub-method, session handle, source and
 * target codes, message body, timeout, user data and subscription number and expiry.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181CSP_Command {

    /*命令方法，参见Fail“BVG28181CSP信令方法”*/
    public int iMethod;

    /*子命令方法，*/
    public int iSubMethod;

    /*信令会话句柄*/
    public int hSession;

    /*源设备或组织编码*/
    public String szSourceID;

    /*目标设备或组织编码*/
    public String szTargetID;

    /*命令消息体*/
    public BVGB28181_MsgContent stMsgContent;

    /*请求的超时时间*/
    public int iTimeOut;

    /*定制数据*/
    public Object pUserData;

    /*请求订阅的序号*/
    public int iSubscribeNum;

    /*订阅的过期时间*/
    public int iSubscribeExpires;
}
