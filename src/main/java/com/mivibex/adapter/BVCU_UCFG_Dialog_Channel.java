/*
 * Channel index, stream index and stream direction for one link.
 */
package com.mivibex.adapter;

public class BVCU_UCFG_Dialog_Channel {

	public int	iChannelIndex;
	public int	iStreamIndex;
	public int	iAVStreamDir;
}
