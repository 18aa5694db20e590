/*
 * Noise reduction settings: enable flag, a selected index and a byte array of levels.
 */
package com.mivibex.adapter;

/************************************************
* VQE配置参数
**************************************************/
public class BVCU_PUCFG_AudioVqe{
	public int		iEnableNoise;
	public int		iNoiseLevelIndex;
	public byte[] 	iNoiseLevel;              /* 降噪级别*/
}
