/*
 * One preset entry: a numeric ID and a name of up to 32 bytes.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_PUCFG_Preset
{
	public int iID;
	public String szPreset; // 预置位名称：≤32字节
};
