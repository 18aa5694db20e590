package com.mivibex.adapter;

public class BVCU_Method{
	public static final int BVCU_METHOD_UNKNOWN      =0;        	/* 未知命令         * NULL      未知 */
	public static final int BVCU_METHOD_QUERY        =1;        	/* 查询命令         * 查询部分  Query     GET */
	public static final int BVCU_METHOD_CONTROL      =2;        	/* 数据控制命令     * Control/notify 	Put/Delete/Post */
	public static final int BVCU_METHOD_SUBSCRIBE    =3;        	/* 订阅命令         * NULL      	Put */
	/**
	 * Register and notify sit in a separate block starting at 0x00080000 (524288), so they never
	 * collide with codes 0 to 3.
	 */
	public static final int BVCU_METHOD_RESERVED     =0x00080000;   /* 保留		        * 预订服务 		Post */
	public static final int BVCU_METHOD_REGISTER     =0x00080001;   /* 注册 			* 注册部分 		Register */
	public static final int BVCU_METHOD_NOTIFY		 =0x00080002;   /* 通知,服务器->客户端时，推送状态 */
}
