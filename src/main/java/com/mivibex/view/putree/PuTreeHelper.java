/*
 * Builds and maintains the tree model behind the tree adapter. convertData2Nodes reads each data
 * object's fields by reflection into PuNode instances and links parents and children by matching
 * id to pId. getSortedNodes walks down from the root nodes depth-first to produce a flat pre-order
 * list with the initial expansion set. filterVisibleNode narrows that list to the rows currently
 * showing and refreshes their icons. The check helpers push a checked state down a subtree and
 * then recompute each ancestor from its children.
 */
package com.mivibex.view.putree;

import com.mivibex.mcu.R;
import com.mivibex.usermanager.UserObserver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 获得有规律的List<treeNode>，设置Node间的关系
 */
public class PuTreeHelper
{
	/**
	 * 获取所有的可见的Nodes
	 */
	public static List<PuNode> filterVisibleNode(List<PuNode> mAllNodes){
		List<PuNode> mNodes = new ArrayList<PuNode>();
		
		// Filtering keeps the order of mAllNodes, so the visible list stays in pre-order; icons
		// are refreshed here because expansion may have changed since the last pass.
		for (PuNode node : mAllNodes)
		{
			if (node.isRoot() || node.isParentExpand()){
				setNodeIcon(node);
				mNodes.add(node);
			}
		}
		return mNodes;
	}
	
	
	/**
	 * 对List<Dir>进行排序并设置Node的层级、图标、是否展开；
	 * @param  datas List<Dir>
	 * @param  defaultExpandLevel 默认展开层级
	 * @param  showNoratesMark 是否隐藏勾选
	 */
	public static <T> List<PuNode> getSortedNodes(List<T> datas,
		int defaultExpandLevel,boolean showNoratesMark) throws IllegalAccessException, IllegalArgumentException
	{
		List<PuNode> result = new ArrayList<PuNode>();
		/**
		 * 将用户所看到的设备列表（datas）转化成内部所用所有节点；
		 * 将内部所用所有节点（nodes）转化成在树上可以显示的所有节点；相对与nodes只是增加了层级属性；
		 * 将用户所看到的设备列表转换成树节点：父子关系、缩进
		 */
		List<PuNode> nodes = convertData2Nodes(datas,showNoratesMark);	
		/*
		 * 对所有节点中的没有父节点的节点循环
		 */
		for (PuNode node : getRootNodes(nodes))
		{
			// Roots start at level 1, so with defaultExpandLevel 1 every root is expanded and its
			// children are not, while 0 leaves every node collapsed.
			addNode(result, node, defaultExpandLevel, 1);
		}

		return result;
	}


	/**
	* 把一个节点上的所有的内容都挂上去
	* @param  result     可显示的所有节点
	* @param  node       当前要加入到可显示节点中的当前节点
	* @param  defaultExpandLeval  默认的展开等级
	* @param  currentLevel  当前所在树层次的等级
	*/
	private static void addNode(List<PuNode> result, PuNode node,
			int defaultExpandLeval, int currentLevel)
	{

		// Each parent is added before its children, giving a pre-order list in which a node's
		// whole subtree directly follows it.
		result.add(node);

		if (defaultExpandLeval >= currentLevel)
		{
			node.setExpand(true);
		}

		if (node.isLeaf())
			return;

		for (int i = 0; i < node.getChildrenNodes().size(); i++)
		{
			addNode(result, node.getChildrenNodes().get(i), defaultExpandLeval,
					currentLevel + 1);
		}
	}

	/**
	 * 从所有的node中过滤出来一系列的没有父节点的node
	 * @param mis  所有的Node
	 * @return  node
	 */
	public static List<PuNode> getRootNodes(List<PuNode> mis)
	{
		List<PuNode> result = new ArrayList<PuNode>();
		for (PuNode node : mis)
		{
			if (node.isRoot())
				result.add(node);
		}
		return result;
	}

	/**
	* 将一系列没有关联的Dir转换成一系列有父子关系的Node，并设置图标
	* @param  datas       可见（即在设备列表中可见的）Dir
	* @param  isHideChecked     是否隐藏勾选
	* @return Node        所有的Node
	*/
	public static <T> List<PuNode> convertData2Nodes(List<T> datas
			,boolean isHideChecked)
			throws IllegalAccessException, IllegalArgumentException
	{

		List<PuNode> nodes = new ArrayList<PuNode>();
		PuNode node = null;
		//第一步做的事情：通过反射读取字段，将DIR节点转换成树节点
		for (T t : datas)
		{
			// These defaults stay in place when the object's class lacks the field: -1 for the
			// ids, null for the label and objects, false for the flags.
			int id = -1;
			int pId = -1;
			String label = null;
			Object puChannelInfo = null;
			Object oneChannelInfo = null;
			boolean isGroup = false;
			boolean isDisplay= false;
			Class<?> cls = t.getClass();
			// getDeclaredFields returns only fields declared by the object's own class, so fields
			// inherited from a superclass are never read.
			Field[] fields = cls.getDeclaredFields();
			for (Field f : fields)
			{
				if ("id".equals(f.getName()))
				{
					f.setAccessible(true);
					// getInt and getBoolean throw IllegalArgumentException when the field's type
					// cannot be read as that primitive.
					id = f.getInt(t);
				}
				if ("pId".equals(f.getName()))
				{
					f.setAccessible(true);
					pId = f.getInt(t);
				}
				if ("name".equals(f.getName()))
				{
					f.setAccessible(true);
					label = (String) f.get(t);
				}
				if("puChannelInfo".equals(f.getName()))
				{
					f.setAccessible(true);
					puChannelInfo = f.get(t);
				}
				if("oneChannelInfo".equals(f.getName()))
				{
					f.setAccessible(true);
					oneChannelInfo = f.get(t);
				}
				if("group".equals(f.getName()))
				{
					f.setAccessible(true);
					isGroup = f.getBoolean(t);	
				}
				if("isDisplay".equals(f.getName()))
				{
					f.setAccessible(true);
					isDisplay = f.getBoolean(t);		
				}
			}
			node = new PuNode(id, pId, label,isGroup,puChannelInfo,oneChannelInfo);
			node.setDisplay(isDisplay);
			node.setHideChecked(isHideChecked);
			nodes.add(node);
		}
		
		//第二步：设置parent以及children；
		//双重循环来设置每个Node的Parent与Children
		/**
		 * 如果第一节点的Id号等于第二个节点的Pid则说明相应的设备是父子关系，
		 * 然后将相关的设置进Node中
		 */
		for (int i = 0; i < nodes.size();i++)
		{
			PuNode n = nodes.get(i);
			for (int j = i + 1; j < nodes.size(); j++)
			{
				PuNode m = nodes.get(j);
				if (n.getId() == m.getpId())
				{
					n.getChildrenNodes().add(m);
					m.setParent(n);
				} else if (n.getpId() == m.getId())
				{
					n.setParent(m);
					m.getChildrenNodes().add(n);
				}
			}
		}
		
		//判断是否需要设置icon，既是否为父节点。
		for (PuNode n : nodes)
		{
			setNodeIcon(n);
		}
		return nodes;
	}

	/**
	 * 设置节点的图标，是否展开
	 * @param n           当前Node
	 */
	public static void setNodeIcon(PuNode n)
	{
		boolean filter = false;
		boolean show = false;
		
		// A node is expandable-looking when it has children or when
		// UserObserver.getUserGroupForName returns non-null for its name, so a matching group with
		// no children still shows an icon.
		if (n.getChildrenNodes().size() > 0)
		{
			show = true;
		}
		
		if(show)
		{
			filter = true;
		}
		

		if(UserObserver.getUserGroupForName(n.getName()) != null)
		{
			filter = true;
		}
		if (filter && n.isExpand())
		{
			n.setIcon(R.drawable.dispatch_user_list_tree_node_open_image);
		}else if (filter && !n.isExpand())
		{
			n.setIcon(R.drawable.dispatch_user_list_tree_node_close_image);
		}else{
			// -1 is the no-icon marker that the row adapter hides.
			n.setIcon(-1);
		}
	}



	/**
	 * 设置节点是否勾选，影响子节点与父节点
	 * @param node  Node
	 * @param isChecked 是否勾选
	 */
	public static void setNodeChecked(PuNode node, boolean isChecked)
	{
		// Children are set before the parent is recomputed, so the recomputation sees the new
		// states.
		node.setChecked(isChecked);
		//设置node下的所有子节点为相同的勾选状态
		setChildrenNodeChecked(node, isChecked);
		//根据子节点更新node的父节点的勾选状态
		setParentNodeChecked(node);
	}

	/**
	 * 将node的所有节点设置为对应的勾选状态
	 * @param node  当前节点
	 * @param isChecked 勾选状态
	 */
	private static void setChildrenNodeChecked(PuNode node,boolean isChecked)
	{

		node.setChecked(isChecked);
		// Recursion stops at leaves, so the whole subtree under node receives the same state.
		if (!node.isLeaf())
		{
			for (PuNode n : node.getChildrenNodes())
			{
				setChildrenNodeChecked(n, isChecked);
			}
		}
	}

	/**
	 * 父节点下全部子节点都勾选时勾选父节点，否则取消勾选，并向上递归
	 * @param node  当前节点
	 */
	private static void setParentNodeChecked(PuNode node)
	{

		// A parent is checked only when all its children are. Unchecking one of three children
		// unchecks the parent, and by recursion every ancestor up to the root.
		if(!node.isRoot()){
			PuNode parent = node.getParent();
			boolean isAllChecked = true;//父节点下的所有子节点是否都已勾选
			for(PuNode n : parent.getChildrenNodes()){
				if(!n.isChecked()){
					isAllChecked = false;
					break;
				}
			}
			if(isAllChecked){
				parent.setChecked(true);
			}else{
				parent.setChecked(false);
			}
			setParentNodeChecked(parent);	
		}
		
	}
	
	
	
}
