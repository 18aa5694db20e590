/*
 * Wraps a BVCU_UCFG_User_Online base record with a count and an array of per-device links.
 */
package com.mivibex.adapter;

/**
 * 用户信息结构
 * 
 */
public class BVCU_UCFG_User_OnlineInfo {
	
	public BVCU_UCFG_User_Online stBase;
	
	/* 用户登入链路信息个数 */
	public int iPUDialog; 
	
	/* 用户登入链路信息详细 */
	public BVCU_UCFG_Dialog_PU []pPUDialog;
}
