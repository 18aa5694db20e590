/*
 * Media direction bit flags; each base value is a distinct power of two, so directions combine
 * with bitwise OR.
 */
package com.mivibex.adapter;

public class BVCU_MediaDir{
	public static final int BVCU_MEDIADIR_VIDEOSEND			=1;				     /* 视频发送 */
	public static final int BVCU_MEDIADIR_VIDEORECV			=2;                  /* 视频接收 */
	public static final int BVCU_MEDIADIR_AUDIOSEND			=4;                  /* 语音发送 */
	public static final int BVCU_MEDIADIR_AUDIORECV			=8;               	 /* 语音接收 */
	/**
	 * TALKONLY is 4 | 8 = 12: audio both ways with no video bits set.
	 */
	public static final int BVCU_MEDIADIR_TALKONLY			=BVCU_MEDIADIR_AUDIOSEND | BVCU_MEDIADIR_AUDIORECV;  /* 对讲（只是语音，不带视频） */
	public static final int BVCU_MEDIADIR_DATASEND			=16;                 /* 数据发送      * 仅服务器使用 */
	public static final int BVCU_MEDIADIR_DATARECV			=32;                 /* 数据接收      * 仅服务器使用 */
	public static final int BVCU_MEDIADIR_CALL_AUDIO		=64;               	 /* 呼叫音频流    * 仅服务器使用 */
}
