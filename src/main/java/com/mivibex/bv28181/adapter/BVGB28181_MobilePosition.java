/*
 * Mobile-position reply: result flag, one position item, report interval in seconds and record
 * count.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_MobilePosition
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码≤20字节
	public int iStatus; // 查询结果：0-失败，1-成功
	public BVGB28181_MP_Item item;
	public long iTime; // 上报时间间隔(秒)
	public int sumNum; // 记录数目
};
