package com.mivibex.bv28181.adapter;

public class BVGB28181_PUCFG_DevStatus
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码:≤20字节
	public String szReason; // 有故障设备原因
	public int iStatus; // 响应结果,OK或 ERROR
	public int bEncode; // 编码器是否正常:0-不正常，1-正常
	public int bRecord; // 表示是否录像，1-ON，0-OFF
	public int bOnline; // 设备在线状态
	/**
	 * iItemCount is a separate field and is not tied to pItem.length here.
	 */
	public AlarmStatus[] pItem; // AlarmStatus结构数组
	public int iItemCount; // 数组AlarmStatus的个数
	public int iDeviceTime; // 当前设备时间
};
