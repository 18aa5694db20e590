package com.mivibex.bv28181.adapter;

// 命令回复消息信息
public class BVGB28181_Event_Command
{
	public int iResult; // 执行结果，(1 成功， 0 失败)
	/**
	 * Pass -1 when no progress is shown; any other value is a percentage.
	 */
	public int iPercent; // 文件上传进程(如果不需显示进程传-1)
};
