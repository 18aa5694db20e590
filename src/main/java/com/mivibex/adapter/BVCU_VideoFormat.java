/*
 * Video input format made of an index, a format code, image sizes and frame-rate maxima; the
 * format code constants are final instance fields, not static ones, so they are read through an
 * object.
 */
package com.mivibex.adapter;

/**
 * 
 * 视频输入格式
 */
public class BVCU_VideoFormat {

	/*索引*/
	public  int 	iIndex;
	
	/*类型*/
	public final int BVCU_VIDEOFORMAT_UNKNOWN = 0;
	
	public final int BVCU_VIDEOFORMAT_PAL     = 1;
	
	public final int BVCU_VIDEOFORMAT_NTSC    = 2;
	
	public final int BVCU_VIDEOFORMAT_CUSTOM  = 3;
	
	public int iVideoFormat;
	
	public BVCU_ImageSize [] stImageSize;
	
	/*帧率集合*/
	public int [] iFPSMax;
}
