/*
 * Width and height as in BVCU_RelativeRect, without its left and top fields.
 */
package com.mivibex.adapter;

public class BVCU_RelativeSize {
	public float fWidth;
	public float fHeight;
}
