/*
 * Media direction flags, each a distinct bit, combined with bitwise OR.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_Mediadir
{
	public static final int BVGB28181_MEDIADIR_VIDEOSEND = 0x01; 	// 视频发送 00000001
	public static final int BVGB28181_MEDIADIR_VIDEORECV = 0x02; 	// 视频接收 00000010
	public static final int BVGB28181_MEDIADIR_AUDIOSEND = 0x04; 	// 音频发送 00000100
	/**
	 * Example: VIDEOSEND | AUDIORECV = 0x01 | 0x08 = 0x09, meaning send video and receive audio.
	 */
	public static final int BVGB28181_MEDIADIR_AUDIORECV = 0x08; 	// 音频接收 00001000
};
