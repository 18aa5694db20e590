package com.mivibex.bv28181.adapter;

// 报警/布防响应
public class BVGB28181_Guard_Response
{
	public String szSN; 		// 命令序列号
	public String szDeviceID; 	// 目标设备/区域/系统编码：≤20字节
	/**
	 * 1 is success and 0 is failure, like the other response classes.
	 */
	public int iResult; 		// 1 成功，0 失败
};
