/*
 * Reply with a cruise-track total and an array of track entries.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_CruiseTrackList_Response
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码≤20字节
	public int sumNum; // 巡航轨迹总数
	public BVGB28181_CruiseTrack list[];
};
