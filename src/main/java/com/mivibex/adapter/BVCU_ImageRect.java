/*
 * Rectangle given by its top-left corner plus integer width and height.
 */
package com.mivibex.adapter;

public class BVCU_ImageRect{
	public int		iLeft;
	public int		iTop;
	public int		iWidth;
	public int		iHeight;
}
