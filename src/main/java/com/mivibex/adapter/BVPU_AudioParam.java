package com.mivibex.adapter;

public class BVPU_AudioParam
{

	public int iBitrate; // aac: [32k, 128k] g711/g726: 64k, g726:32k
	public int iSampleRate;    // aac: [8000, 48000] g711/g726: 8000
	public int iSamplePrecision;          // aac: 16 bits g711/g726: 8/16
	public int iChannelNum;              // aac: [2] g711/g726: 1
	public int iEncoder;
	public boolean bAECEnable;
	public boolean bNativePlayerEnable;
	public int iAECRoutingMode;          // 4: ear speaker  0: speaker
	public int iAECDelay;
	public int iAECSuppressionLevel;

	/**
	 * Encoder kinds for iEncoder; the bitrate, sample rate, precision and channel ranges above
	 * depend on which one is chosen.
	 */
	public static final int ENCODER_TYPE_G726  = 0;
	public static final int ENCODER_TYPE_AAC   = 1;
	public static final int ENCODER_TYPE_G711A = 2;

}
