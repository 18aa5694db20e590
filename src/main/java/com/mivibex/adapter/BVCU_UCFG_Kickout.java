/*
 * One kick-out: source and target IDs, reason code, applier ID, device and address.
 */
package com.mivibex.adapter;

/**
 * 踢出用户结构
 * 
 */
public class BVCU_UCFG_Kickout {

	public String szSourceId;
	
	public int iReason;          /*踢出原因*/
	public String szTargetId;
	
	public int iTargetApplierID;
	
	public String szDevID;
	
	public String szAddr;
}
