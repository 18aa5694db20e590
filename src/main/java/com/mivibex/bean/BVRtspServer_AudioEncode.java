package com.mivibex.bean;

/**
 * An unset iEncoderType stays 0, which is the same value as ENCODER_TYPE_AAC.
 */
public class BVRtspServer_AudioEncode
{

	//编码方式
	public int iEncoderType;											//0AAC，1G711A

	//码率
	public int iBitrate;

	//声道数目
	public int iChannelCount;											//声道数

	//采样位数
	public int iSampleFormat;										    //采样格式

	//采样率
	public int iSampleRate;												//采样率

	//编码方式
	public static final int ENCODER_TYPE_AAC = 0;
	public static final int ENCODER_TYPE_G711A = 1;

}
