package com.mivibex.bv28181.adapter;

public class BVGB28181_TargetArea
{
	/**
	 * The same six fields in the same order as the geometry in BVGB28181_DragZoom_Control.
	 */
	public int length; // 区域的缩放总长度
	public int width; // 区域的缩放总宽度
	public int midPointX; // 区域中心点的横坐标
	public int midPointY; // 区域中心点的纵坐标
	public int lengthX; // 区域在长度方向选择的比例长度
	public int lengthY; // 区域在宽度方向实际长度
};
