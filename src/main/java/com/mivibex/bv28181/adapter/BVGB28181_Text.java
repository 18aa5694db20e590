package com.mivibex.bv28181.adapter;

// OSD叠加文字
public class BVGB28181_Text
{
	/**
	 * x counts columns and y counts rows.
	 */
	public int x; 		// 列
	public int y; 		// 行
	public String text; 	// 叠加内容
};
