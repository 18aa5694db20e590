/*
 * Comparison result: a level, two int flags and a channel string.
 */
package com.mivibex.adapter;

public class BVCU_UCFG_User_CmpResult {
	public int iLevel;
	
	public int cansee;
	
	public int config;
	
	public String channel;
}
