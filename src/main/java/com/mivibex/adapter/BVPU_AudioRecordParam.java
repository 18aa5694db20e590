package com.mivibex.adapter;

/**
 * Settings holder; unset fields stay at zero or null.
 */
public class BVPU_AudioRecordParam
{
	public int iFileEncryption;
	public int iRecordDuration; // Record file maximum duration time in secs
	public String szFilePath;
	public String szFileName;
}
