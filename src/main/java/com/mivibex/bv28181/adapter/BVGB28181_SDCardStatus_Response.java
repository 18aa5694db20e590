package com.mivibex.bv28181.adapter;

// 查询硬盘状态
public class BVGB28181_SDCardStatus_Response
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码≤20字节
	/**
	 * When sumNum is 0 there are no disks, and list may be null.
	 */
	public int sumNum; 		// 设备数目，如果设备列表为零，该域为零
	public BVGB28181_SDCard list[]; 	// 结构体 SDCard 的列表
};
