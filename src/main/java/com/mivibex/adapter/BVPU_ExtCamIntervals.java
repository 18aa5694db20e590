package com.mivibex.adapter;

/**
 * Frame interval as a fraction iNum/iDen seconds: 1/30 is 30 fps.
 */
public class BVPU_ExtCamIntervals {
	public int iNum;
	public int iDen;
}
