package com.mivibex.view.putree;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the device tree: a group, a device (PU) or one channel of a device. id and pId link
 * the nodes (see PuTreeHelper.convertData2Nodes); puChannelInfo and oneChannelInfo are the
 * device and channel objects the node stands for.
 */
public class PuNode
{
	private int id;
	private int pId;
	private String name;
	private boolean group;
	private Object puChannelInfo;
	private Object oneChannelInfo;

	private boolean isExpand = false;
	private boolean isChecked = false;
	private boolean isHideChecked = true;
	private boolean isDisplay = false;
	private int icon = -1;

	private PuNode parent;
	private List<PuNode> childrenNodes = new ArrayList<PuNode>();

	public PuNode(int id, int pId, String name, boolean group, Object puChannelInfo,
			Object oneChannelInfo)
	{
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.group = group;
		this.puChannelInfo = puChannelInfo;
		this.oneChannelInfo = oneChannelInfo;
	}

	public int getId()
	{
		return id;
	}

	public int getpId()
	{
		return pId;
	}

	public String getName()
	{
		return name;
	}

	public boolean isGroup()
	{
		return group;
	}

	/** The device (BVCU_PUChannelInfo) of this node, or null for the server and group nodes. */
	public Object getObject()
	{
		return puChannelInfo;
	}

	/** The channel (BVCU_PUOneChannelInfo) of this node, or null unless it is a channel node. */
	public Object getObject2()
	{
		return oneChannelInfo;
	}

	public int getIcon()
	{
		return icon;
	}

	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	public boolean isExpand()
	{
		return isExpand;
	}

	/** Collapsing a node collapses all of its descendants too. */
	public void setExpand(boolean isExpand)
	{
		this.isExpand = isExpand;
		if (!isExpand)
		{
			for (PuNode node : childrenNodes)
			{
				node.setExpand(false);
			}
		}
	}

	public boolean isChecked()
	{
		return isChecked;
	}

	public void setChecked(boolean isChecked)
	{
		this.isChecked = isChecked;
	}

	public boolean isHideChecked()
	{
		return isHideChecked;
	}

	public void setHideChecked(boolean isHideChecked)
	{
		this.isHideChecked = isHideChecked;
	}

	public boolean isDisplay()
	{
		return isDisplay;
	}

	public void setDisplay(boolean isDisplay)
	{
		this.isDisplay = isDisplay;
	}

	public PuNode getParent()
	{
		return parent;
	}

	public void setParent(PuNode parent)
	{
		this.parent = parent;
	}

	public List<PuNode> getChildrenNodes()
	{
		return childrenNodes;
	}

	public boolean isRoot()
	{
		return parent == null;
	}

	public boolean isParentExpand()
	{
		if (parent == null)
			return false;
		return parent.isExpand();
	}

	public boolean isLeaf()
	{
		return childrenNodes.size() == 0;
	}

	/** Depth in the tree: 0 for a root. */
	public int getLevel()
	{
		return parent == null ? 0 : parent.getLevel() + 1;
	}
}
