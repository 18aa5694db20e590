package com.mivibex.bv28181.adapter;

// 巡航轨迹
public class BVGB28181_CruiseTrack
{
	/**
	 * One entry of BVGB28181_CruiseTrackList_Response.list.
	 */
	public String name; 	// 轨迹名称:≤32字节
	public int num; 		// 记录数目
}
