/*
 * Codec code, extra data with its size, and frame width and height.
 */
package com.mivibex.adapter;

public class BVCU_VideoCodec {
	public int codec;
	
	public int iExtraDataSize;
	
	public String pExtraData;
	
	public int iWidth;
	
	public int iHeight;
}
