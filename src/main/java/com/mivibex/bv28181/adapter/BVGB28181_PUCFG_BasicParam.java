package com.mivibex.bv28181.adapter;

public class BVGB28181_PUCFG_BasicParam
{
	public String szDeviceName; // 设备名称：≤64字节
	public int iExpiration; // 注册过期时间：单位 s，可不选
	public int iHeartBeatInterval; // 心跳间隔时间：单位 s
	/**
	 * Timeout is about interval times count: an interval of 60 and a count of 3 means roughly 180
	 * s without a heartbeat.
	 */
	public int iHeartBeatCount; // 心跳超时次数
};
