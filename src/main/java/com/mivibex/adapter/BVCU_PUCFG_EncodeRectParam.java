/*
 * Encoding region settings: an enable flag, the encode size, a relative region and its minimum
 * size.
 */
package com.mivibex.adapter;

public class BVCU_PUCFG_EncodeRectParam{
	
	public int							bEncodeRectEnable;
	public BVCU_ImageSize					iEncodeSize;                //编码尺寸
	public BVCU_RelativeRect				iEncodeRect;                //编码区域
	public BVCU_RelativeSize				iMinRectSize;               //最小尺寸

	
}
