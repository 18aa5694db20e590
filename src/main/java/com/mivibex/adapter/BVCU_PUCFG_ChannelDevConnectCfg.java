/*
 * Channel connection settings: a connect type, an untyped parameter array, the current tag, the
 * allowed connection types, and CMOS and IP channel config arrays.
 */
package com.mivibex.adapter;

/************************************************
* 通道属性参数
**************************************************/
public class BVCU_PUCFG_ChannelDevConnectCfg{

	public int iChannelConnectType;    //通道连接参数
	public Object[] stParam;  //通道连接参数
	public int iCurrentConnectTag;     //通道连接参数
	public int[] szChannelConnectTypeOption;     //通道连接参数
	public BVCU_PUCFG_CMOSChannelConfig[] stCMOSChannelConfig;    //通道连接参数
	public BVCU_PUCFG_IPChannelConfig[] stIPChannelConfig;           //通道连接参数

}
