/*
 * One RTSP-style playback command: action, time range, scale and CSeq.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_RTSP_Command
{
	public int iAction;
	public RangeTime range;
	public double iScale;
	public int iCSeq; // 命令序列号(CSeq)
};
