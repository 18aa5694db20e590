/*
 * Date and time held as six ints; implementing Serializable lets default Java serialization write
 * it.
 */
package com.mivibex.adapter;

import java.io.Serializable;

public class BVCU_WallTime implements Serializable{

	public int iYear;
	
	public int iMonth;
	
	public int iDay;
	
	public int iHour;
	
	public int iMinute;
	
	public int iSecond;
}
