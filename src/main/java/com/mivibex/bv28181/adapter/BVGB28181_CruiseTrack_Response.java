package com.mivibex.bv28181.adapter;

public class BVGB28181_CruiseTrack_Response
{
	public String szSN; // 命令序列号
	// 巡航轨迹
	public String szDeviceID; // 目标设备/区域/系统编码≤20字节
	public int sumNum; // 巡航轨迹总数，如果巡航轨迹列表为零，该域为零
	public int num; // 巡航轨迹编号
	public String name; // 巡航轨迹名称：≤32字节
	/**
	 * Cruise points of the one track given by num and name.
	 */
	public BVGB28181_CruisePoint list[];
};
