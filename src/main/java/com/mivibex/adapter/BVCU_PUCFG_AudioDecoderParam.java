/*
 * Audio decoding settings; the index selects one entry of the supported codec array.
 */
package com.mivibex.adapter;

/*
 * 音频部分
 */

/* 音频解码参数*/
public class BVCU_PUCFG_AudioDecoderParam{
	public int	bEnable;
	public int iAudioCodecIndex;           /* 当前检查编码格式索引*/
	public int[]   iAudioCodecAll;                 /* 支持编码格式列表*/
}
