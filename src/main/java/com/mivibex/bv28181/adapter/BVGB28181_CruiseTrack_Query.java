/*
 * Asks for one cruise track by number, with common fields in base.
 */
package com.mivibex.bv28181.adapter;

// 查询巡航轨迹
public class BVGB28181_CruiseTrack_Query
{
	public BVGB28181_Common_Base base;
	public int num; // 巡航轨迹编号
};
