/*
 * Calendar date held as three plain, unchecked ints: year, month and day.
 */
package com.mivibex.adapter;

public class BVCU_WallDate {

	public int iYear;
	
	public int iMonth;
	
	public int iDay;
}
