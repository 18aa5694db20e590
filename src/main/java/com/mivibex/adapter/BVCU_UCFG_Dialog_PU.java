/*
 * Link list for one device: its ID, a count and per-channel entries.
 */
package com.mivibex.adapter;

/**
 * 链路信息结构
 * 
 */
public class BVCU_UCFG_Dialog_PU {
	
	public String 	szID;            		/*终端设备唯一编号*/
	public int		iDialogCount;			/*链路数目*/
	public BVCU_UCFG_Dialog_Channel []	pDialog;			/*链路详细信息*/
}
