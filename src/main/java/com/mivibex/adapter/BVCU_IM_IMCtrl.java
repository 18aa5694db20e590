/*
 * Control payload: iOperate is 1 for reply or 2 for retract, which decides whether iMsgID names
 * the original message or the message itself.
 */
package com.mivibex.adapter;

public class BVCU_IM_IMCtrl{
	public static final int BVCU_IM_CTRL_REPLY    =1;
	public static final int BVCU_IM_CTRL_RETRACT  =2;

	public int		iOperate;   /* 操作类型, BVCU_IM_CTRL_REPLY, BVCU_IM_CTRL_RETRACT* */
	public long	iMsgID;     /* 消息ID, 回复（BVCU_IM_CTRL_REPLY）时表示原ID, 取消（BVCU_IM_CTRL_RETRACT）时表示本身ID* */
	public int		iReserved;
}
