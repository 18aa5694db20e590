package com.mivibex.bv28181.adapter;

// OSD参数查询响应
public class BVGB28181_OSDParam_Query_Response
{
	public BVGB28181_Common_Base base; // 公共部分，sn, 目标设备id
	public int iResult; // 1 成功，0 失败
	public BVGB28181_OSDParam param; 
};
