/*
 * Audio input settings: port, sample format, half-duplex flag and volume, plus nested
 * voice-quality and channel connection configs.
 */
package com.mivibex.adapter;

/* 音频输入参数*/
public class BVCU_PUCFG_AudioIn{
	public int 	iInput;                		/* 音频输入端口*/
	public int	    iBitsPerSample;         	/* 位深*/
	public int	    iChannelCount;          	/* 声道数*/
	public int	    iSamplesPerSec;         	/* 采样率*/
	public int	    iEnableHalfDuplex;          /* 是否开启了半双工*/
	public int	    iVolume;                	/* 音量*/
	public BVCU_PUCFG_AudioVqe stVqe;
	public BVCU_PUCFG_ChannelDevConnectCfg stChannelDevConnectCfg;
}
