/*
 * One path point as offset integer longitude and latitude.
 */
package com.mivibex.adapter;

public class BVCU_Path_Coord {
	public int iLongitude; //经度值 + 1800 00
	public int iLatitude; // 纬度值 + 900 00

}
