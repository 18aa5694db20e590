/*
 * Audio encoder options kept as supported-value arrays, each paired with an index field picking
 * the active entry, for channels, sample rate, bit rate and sample depth.
 */
package com.mivibex.adapter;

/*
 * 音频部分
 */

/* 音频编码参数*/
public class BVCU_PUCFG_AudioEncoderParam{
	public int iCodecID;                   /* 编码器ID，前5bit用于索引编码器：编码ID，音质等级*/
	public int[] 	iChannelCount;          /* 支持通道数，最大值*/
	public int   iChannelCountIndex;       /* 通道数索引*/
	public int	    iSamplesPerSecIndex;	/* 支持采样率索引*/
	public int[]   iSamplesPerSec;         /* 支持采样率*/
	public int[]	iBitRate;               /* 支持编码码流*/
	public int  	iBitRateIndex;
	public int[]   iBitsPerSample;         /* 支持采样精度*/
	public int 	iBitsPerSampleIndex;
}
