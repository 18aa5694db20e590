/*
 * One online session of a user: target index, client address, login time as BVCU_WallTime, applier
 * ID, device ID and status.
 */
package com.mivibex.adapter;

/**
 * 用户Online时使用
 * 
 */
public class BVCU_UCFG_User_Online {
	
	public String sUserId;          /*用户id*/
	
	public int iTargetIndex;
	
	/*客户端与CMS IP及端口*/
	public String  szAddr;
	
	/*登入服务器时间*/
	public BVCU_WallTime stLoginTime;
	
	public int iApplierID;
	
	/*终端设备唯一编号*/
	public String  szDevID;
	
	public int iStatus;
}
