/*
 * Calendar date and time split into separate int fields.
 */
package com.mivibex.adapter;

public class BVCU_PUCFG_DateTime{	
	/* 时间信息 */
	public int  	hour;
	public int  	min;
	public int  	sec;
	public int  	day;
	public int  	mon;
	public int  	year;
	
}
