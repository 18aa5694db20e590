/*
 * Audio output format and volume, with the decoder settings it uses nested in stADParam.
 */
package com.mivibex.adapter;

/* 音频输出参数*/
public class BVCU_PUCFG_AudioOut{
	public int		    iBitsPerSample;         /* 位深*/
	public int	        iChannelCount;          /* 声道数*/
	public int		    iSamplesPerSec;         /* 采样率*/
	public int	        iReserved;
	public int	        iVolume;                /* 音量*/
	public BVCU_PUCFG_AudioDecoderParam stADParam;        /* 使用的音频译码参数*/
}
