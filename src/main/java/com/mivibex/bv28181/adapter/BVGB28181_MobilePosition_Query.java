/*
 * Mobile-position request with a report interval in seconds.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_MobilePosition_Query
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备编码：≤20字节，当请求的目标设备ID编码与当前设备收到请求的目标编码不一致时，应返回错误信息，其中目标编码位于消息
							// 的.Query.DeviceID
	public int iInterval; // 上报时间间隔（单位：秒），取值范围该参数未设置或取值为0时，表示使用设备缺省配置的上报时间间隔。
};
