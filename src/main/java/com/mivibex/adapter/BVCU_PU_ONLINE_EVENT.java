/*
 * Online event codes as distinct bits, so several can be OR-ed together.
 */
package com.mivibex.adapter;

public class BVCU_PU_ONLINE_EVENT {
	public static int BVCU_PU_ONLINE_EVENT_ALERTIN = 1;
	public static int BVCU_PU_ONLINE_EVENT_VIDEOMD = 2;
	public static int BVCU_PU_ONLINE_EVENT_SMS = 4;
	public static int BVCU_PU_ONLINE_EVENT_PHONE = 8;
}
