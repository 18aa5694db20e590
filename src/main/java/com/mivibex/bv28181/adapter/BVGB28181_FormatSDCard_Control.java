package com.mivibex.bv28181.adapter;

// 格式化SD卡控制
public class BVGB28181_FormatSDCard_Control
{
	public String szSN; 		// 命令序列号
	public String szDeviceID; 	// 目标设备/区域/系统编码：≤20字节
	/**
	 * Uses the same disk numbering as BVGB28181_SDCard.id.
	 */
	public int num;			//硬盘编号
};
