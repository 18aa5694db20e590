/*
 * CMOS front-end choice: a selected connect index, a count and the list of available CMOS
 * channels.
 */
package com.mivibex.adapter;

/************************************************
* 通道属性参数
**************************************************/
public class BVCU_PUCFG_CMOSChannelConfig{
	public int iConnectIndex;       //CMOS前端选择
	public int iCMOSCount;          //CMOS前端选择
	public BVCU_PUCFG_CMOSChannelInfo[] pstCMOSChannelList;       //CMOS前端选择



}
