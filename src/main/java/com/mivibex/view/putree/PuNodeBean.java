package com.mivibex.view.putree;

import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;

/**
 * One row of the device list before it becomes a tree node. PuTreeHelper.convertData2Nodes reads
 * these fields by name through reflection, so their names and types must stay as they are.
 */
public class PuNodeBean
{
	private int id;
	private int pId;
	private String name;
	private boolean group;
	private BVCU_PUChannelInfo puChannelInfo;
	private BVCU_PUOneChannelInfo oneChannelInfo;
	private boolean isDisplay;

	public PuNodeBean(int id, int pId, String name, boolean group,
			BVCU_PUChannelInfo puChannelInfo, BVCU_PUOneChannelInfo oneChannelInfo)
	{
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.group = group;
		this.puChannelInfo = puChannelInfo;
		this.oneChannelInfo = oneChannelInfo;
	}

	public BVCU_PUChannelInfo getPuChannelInfo()
	{
		return puChannelInfo;
	}

	public BVCU_PUOneChannelInfo getOneChannelInfo()
	{
		return oneChannelInfo;
	}

	/** Marks the channel as being shown in a preview window (drawn in its own colour). */
	public void setDisplay(boolean isDisplay)
	{
		this.isDisplay = isDisplay;
	}
}
