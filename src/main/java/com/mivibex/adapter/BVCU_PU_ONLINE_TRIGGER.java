/*
 * Online trigger bit codes; INVALID is 0, so it sets no bit.
 */
package com.mivibex.adapter;

public class BVCU_PU_ONLINE_TRIGGER {
	public static int BVCU_PU_ONLINE_TRIGGER_INVALID = 0;
	public static int BVCU_PU_ONLINE_TRIGGER_MANUAL = 1;
	public static int BVCU_PU_ONLINE_TRIGGER_ONTIME = 2;
	public static int BVCU_PU_ONLINE_TRIGGER_ONEVENT = 4;
}
