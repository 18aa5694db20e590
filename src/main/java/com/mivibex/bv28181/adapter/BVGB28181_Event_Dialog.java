/*
 * Outcome and event code reported for one dialog event.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_Event_Dialog
{
	public int iResult; // 结果：0-成功，1-失败，-1-网络IO故障
	public int iEventCode; // 事件代码，见BVGB28181_Dialog_Event
};
