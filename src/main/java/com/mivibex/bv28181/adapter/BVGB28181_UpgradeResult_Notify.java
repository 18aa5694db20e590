package com.mivibex.bv28181.adapter;

// 软件升级结果通知发送
public class BVGB28181_UpgradeResult_Notify
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码：≤20字节
	/**
	 * Carries the sessionId given in BVGB28181_Upgrade_Control.
	 */
	public String sessionId; // SessionID：≤32字节
	/**
	 * failedReason applies only when result is 0.
	 */
	public int result; // 结果，0：失败；1：成功
	public String failedReason; // 失败原因，≤1024字节
	public String firmware; // 固件版本：≤64字节
};
