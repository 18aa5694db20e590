/*
 * Playback control codes: play, pause and teardown are 1 to 3; a zero-initialised field reads as
 * unknown.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_PLAYBACK_CMD
{
	public static final int BVGB28181_PLAYBACK_CMD_UNKOWN = 0; 	// 未知命令
	public static final int BVGB28181_PLAYBACK_CMD_PLAY = 1; 	// 播放
	public static final int BVGB28181_PLAYBACK_CMD_PAUSE = 2; 	// 暂停
	public static final int BVGB28181_PLAYBACK_CMD_TEARDOWN = 3; 	// 关闭
};
