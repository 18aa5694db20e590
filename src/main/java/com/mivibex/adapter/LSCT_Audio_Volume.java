/*
 * Holds input and output volume levels, each on the noted 0 to 3 scale.
 */
package com.mivibex.adapter;

public class LSCT_Audio_Volume {
	public int iInputVolume;//输入音量,0,1,2，3
	public int iOutputVolume;//输出音量，0,1,2，3
}
