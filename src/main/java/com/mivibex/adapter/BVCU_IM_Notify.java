/*
 * Notification payload: a long content ID plus an int attribute bitmask built from the single-bit
 * ATTR constants.
 */
package com.mivibex.adapter;

public class BVCU_IM_Notify{
	public static final int BVCU_IM_NOTIFY_ATTR_SYSTEM	=	0x00000001;			/* 系统消息，优先级高*/
	public static final int BVCU_IM_NOTIFY_ATTR_CONF	=	0x00000002;			/* 会议消息*/
	public static final int BVCU_IM_NOTIFY_ATTR_SHOW	=	0x00000004;			/* 应用层显示 例如"振铃","震动"*/
	public static final int BVCU_IM_NOTIFY_ATTR_LOOP	=	0x00000008;			/* 循环播放，直到停止 */
	/**
	 * SHAKE is zero, so it can't be found by masking; compare for equality instead.
	 */
	public static final int BVCU_IM_NOTIFY_SHAKE		=	0;					/* 震动 */
	public static final int BVCU_IM_NOTIFY_TEXT			=	0x00000002;	/* 文本消息*/
	/**
	 * 0x80000000 is the int sign bit, so this constant is negative; test it with a mask, not a
	 * greater-than-zero check.
	 */
	public static final int BVCU_IM_NOTIFY_BELL			=	0x80000000; /*电话铃声 */
	public static final int BVCU_IM_NOTIFY_PICTURE		=	0x00000020; 	/* 应用层显示图片 Id = 0*/
	public static final int BVCU_IM_NOTIFY_AUDIO		=	0x00000040; /* App调机器（自动加载及语音配置）直接播放声音Id = 0	*/

	public long  iContent;       /* Id表示BVCU_MSG_NOTIFY表示消息通知ID,具体可以是语音Id、系统消息Id、指定字符串Id 每个App各自不同 文本则直接指定字符串*/
	public int   iAttribute;     /* BVCU_IM_NOTIFY_SYSTEM*/
}
