/*
 * Ties a path's base data to its coordinates and their count.
 */
package com.mivibex.adapter;

public class BVCU_Path_Info {

	public BVCU_Path_Base szBase;

	public BVCU_Path_Coord pCoord;
	int iCoordSize; //坐标个数
}
