/*
 * Top-left corner of a sub-window, as integer left and top coordinates.
 */
package com.mivibex.adapter;

/* 子窗口坐标 */
public class BVCU_ImagePos{
	public int		iLeft;
	public int		iTop;
}
