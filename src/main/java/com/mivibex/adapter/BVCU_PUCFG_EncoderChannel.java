/*
 * Encoder channel: name, links to PTZ, video input, audio input and output by index, and an array
 * of stream parameters counted by iCount.
 */
package com.mivibex.adapter;

/* 通道参数*/
public class BVCU_PUCFG_EncoderChannel{
	public String    szName;                 //通道名称
	public int		iPTZIndex;              //关联的云台索引
	public int		iVideoInIndex;          //关联的视频输入索引
	public int		iAudioInIndex;          //关联的音频输入索引
    public int	    iAudioOutIndex;         //关联的音频输出索引；
	public int     iCount;                 //参数个数
	public BVCU_PUCFG_EncoderStreamParam[] pParams;
	public int     cReserved[];
}
