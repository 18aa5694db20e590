package com.mivibex.adapter;

public class BVCU_JSON_CMD{
	public int 	code;//0	    命令/通知操作成功
//	1	    命令/通知操作失败
//			4	    参数错误
//			5	    命令/通知无效
//			10	    用户未登录
//			11	    用户不具备该权限
//			12	    用户已设置
//			13	    用户已删除
//			20	    PU不存在
//			30	    通道不存在
//			50	    空间超限
//			100xx	其他错误
	public String  msg;//详细错误信息
	/**
	 * The payload type depends on the command, so readers must cast it.
	 */
	public Object  data;
}
