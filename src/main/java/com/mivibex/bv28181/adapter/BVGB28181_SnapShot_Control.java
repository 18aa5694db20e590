package com.mivibex.bv28181.adapter;

// 请求上传抓拍图片
public class BVGB28181_SnapShot_Control
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码：≤20字节
	/**
	 * With snapNum 10 and interval 2, the pictures span 9 × 2 = 18 s.
	 */
	public int snapNum; // 抓拍张数，≤10
	public int interval; // 时间间隔，单位：秒
	public String uploadUrl; // 目的地址：≤256字节
	public String sessionId; // Session ID：≤32字节
};
