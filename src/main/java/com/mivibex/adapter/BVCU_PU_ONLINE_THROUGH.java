/*
 * Online route codes as distinct bits; even INVALID takes bit 1 rather than zero.
 */
package com.mivibex.adapter;

public class BVCU_PU_ONLINE_THROUGH {
	public static int BVCU_PU_ONLINE_THROUGH_INVALID = 1;
	public static int BVCU_PU_ONLINE_THROUGH_ETHERNET = 2;
	public static int BVCU_PU_ONLINE_THROUGH_WIFI = 4;
	public static int BVCU_PU_ONLINE_THROUGH_RADIO = 8;
}
