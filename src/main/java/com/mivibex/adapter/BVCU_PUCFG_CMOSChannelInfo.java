/*
 * One CMOS channel entry: its index and its name string.
 */
package com.mivibex.adapter;

/* CMOS通道 */
public class BVCU_PUCFG_CMOSChannelInfo{
		public int iCMOSIndex;
		public String stName;
}
