package com.mivibex.bv28181.adapter;

// 预置位查询
public class BVGB28181_Preset_Response
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码：≤20字节
	/**
	 * When sumNum is 0, stPreset may still be null.
	 */
	public int sumNum; // 预置位数目，如果预置位列表为零，该域为零
	public BVGB28181_PUCFG_Preset stPreset[]; // 预置位列表
};
