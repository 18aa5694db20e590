/*
 * Notification that a snapshot upload finished, listing image IDs for that session.
 */
package com.mivibex.bv28181.adapter;

// 请求上传抓拍图片主动通知
public class BVGB28181_UpSnapShotFinished_Notify
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码：≤20字节
	public String sessionId; // SessionID：≤32字节
	public BVGB28181_SnapShotFile []list;
};
