/*
 * Two int codes telling whether a returned hardware value refers to infrared or LED light.
 */
package com.mivibex.adapter;

public class BVCU_Hardware_Type {
	
	public static final int  BVCU_HARDWARE_TYPE_INFRAREDLIGHT		= 0;				// 当前传回的值为IRC
	public static final int  BVCU_HARDWARE_TYPE_LEDLIGHT  	        = 1;				// 当前传回的值为LED
}
