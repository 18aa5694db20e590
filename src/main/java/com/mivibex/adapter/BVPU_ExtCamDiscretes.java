package com.mivibex.adapter;

/**
 * One frame size of an external camera pixel format with its frame intervals.
 */
public class BVPU_ExtCamDiscretes {
	public int iWidth;
	public int iHeight;
	public BVPU_ExtCamIntervals[] stIntervals;
}
