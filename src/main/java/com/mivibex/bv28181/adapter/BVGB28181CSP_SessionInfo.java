package com.mivibex.bv28181.adapter;

/**
 * Login state of a session; iOnlineStatus is 0, 1 or 2.
 */
public class BVGB28181CSP_SessionInfo {

    /*会话参数*/
    public BVGB28181CSP_SessionParam stParam;

    /*登陆时间*/
    public long iLoginTime;

    /*在线时长,秒*/
    public long iOnlineTime;

    /*当前服务器时间*/
    public long iServerTime;

    /*在线状态,0 未连接 1 正在连接 2 已连接*/
    public int iOnlineStatus;
}
