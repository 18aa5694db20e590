/*
 * Integer codes for SIP dialog events, stored in BVGB28181_Event_Dialog.iEventCode.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_Dialog_Event
{
	public static final int BVGB28181_DIALOGEVENT_OPEN = 0; // 会话(Call)发起，接收到SIP的INVITE消息
															// 处于应答状态的 SIP服务器应用
	public static final int BVGB28181_DIALOGEVENT_CLOSE = 1; // 会话(Call)结束，接收到SIP的BYE消息
															 // 处于应答状态的 SIP服务器应用
															 // 应关闭流媒体服务
	public static final int BVGB28181_DIALOGEVENT_UPDATE = 2;
	/**
	 * Custom codes start at 0x10000, far above the small built-in values, so the two ranges cannot
	 * overlap.
	 */
	public static final int BVGB28181_DIALOGEVENT_CUSTOM = 0x10000;
};
