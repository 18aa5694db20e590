/*
 * Integer width and height pair, used for stream resolution and encode size.
 */
package com.mivibex.adapter;

public class BVCU_ImageSize{
	public int		iWidth;
	public int		iHeight;
}
