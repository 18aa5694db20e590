/*
 * Integer codes for pan/tilt/zoom and focus/iris commands, numbered in sequence from 0 (unknown)
 * to 10.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_PTZ_COMMAND
{
	public static final int BVGB28181_PTZ_COMMAND_UNKOWN = 0; // 未知命令
	public static final int BVGB28181_PTZ_COMMAND_UP = 1; // 上
	public static final int BVGB28181_PTZ_COMMAND_DOWN = 2; // 下
	public static final int BVGB28181_PTZ_COMMAND_LEFT = 3; // 左
	public static final int BVGB28181_PTZ_COMMAND_RIGHT = 4; // 右
	public static final int BVGB28181_PTZ_COMMAND_ZOOM_IN = 5; // 放大
	public static final int BVGB28181_PTZ_COMMAND_ZOOM_OUT = 6; // 缩小
	/**
	 * Codes 7 to 10 carry the FI prefix instead of PTZ, but they continue the same numbering, so
	 * one int can hold any command.
	 */
	public static final int BVGB28181_FI_COMMAND_IRIS_BIG = 7; // 光圈大
	public static final int BVGB28181_FI_COMMAND_IRIS_SMALL = 8; // 光圈小
	public static final int BVGB28181_FI_COMMAND_FOCUS_FAR = 9; // Focus Far
	public static final int BVGB28181_FI_COMMAND_FOCUS_CLOSE = 10; // Focus Close
};
