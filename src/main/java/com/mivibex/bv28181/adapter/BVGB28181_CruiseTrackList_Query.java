/*
 * Request holding only a command serial number and a target device ID.
 */
package com.mivibex.bv28181.adapter;

// 查询巡航轨迹列表
public class BVGB28181_CruiseTrackList_Query
{
	public String szSN; 		// 命令序列号
	public String szDeviceID; 	// 目标设备编码：≤20字节，当请求的目标设备ID编码与当前设备收到请求的目标编码不一致时，应返回错误信息，其中目标编码位于消息
							// 的.Query.DeviceID
}
