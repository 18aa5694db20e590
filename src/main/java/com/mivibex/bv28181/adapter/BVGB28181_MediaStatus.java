/*
 * Notification whose iNotifyType code says what happened to a media session.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_MediaStatus
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码≤20字节
	public int iNotifyType; // 媒体通知类型，121表示回放时播放完毕
};
