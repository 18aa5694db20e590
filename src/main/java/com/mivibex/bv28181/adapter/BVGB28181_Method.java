package com.mivibex.bv28181.adapter;

public class BVGB28181_Method
{
	/**
	 * 0 is the undefined method, so a method field that was never set reads as UNKNOW.
	 */
	public static final int BVGB28181_METHOD_UNKNOW = 0;    //未定义
	public static final int BVGB28181_METHOD_REGISTER = 1;  //注册 REGISTER
	public static final int BVGB28181_METHOD_MESSAGE = 2; //命令、查询、通知 MESSAGE
	public static final int BVGB28181_METHOD_SUBSCRIBE = 3;  //订阅 SUBSCRIBE
	public static final int BVGB28181_METHOD_NOTIFY = 4; //通知 NOTIFY
	public static final int BVGB28181_METHOD_INFO = 5;    //设备控制 INFO
	/**
	 * Custom methods start at 0x10000, above the built-in codes 1–5.
	 */
	public static final int BVGB28181_METHOD_CUSTOM = 0x10000; //定制事件
};
