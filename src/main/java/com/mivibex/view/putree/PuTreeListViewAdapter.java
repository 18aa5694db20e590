/*
 * Base adapter that shows a tree as a flat ListView. The constructor builds the full pre-order
 * node list and the visible subset through PuTreeHelper, then installs the ListView's click and
 * long-click listeners. A click toggles the node's expansion and rebuilds the visible list before
 * calling the optional OnTreeNodeClickListener. getView delegates row creation to the subclass's
 * getConvertView and indents each row by node level. clearListener detaches both listeners again.
 */
package com.mivibex.view.putree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

public abstract class PuTreeListViewAdapter<T> extends BaseAdapter
{
	protected LayoutInflater mInflater;
	/**
	 * Both lists share the same PuNode objects; mNodes is replaced after each toggle, so a
	 * reference taken earlier, for example through getmNodes, no longer reflects the tree.
	 */
	public  List<PuNode> mNodes;	//可见的Node
	public  List<PuNode> mAllNodes;	//所有、可见的全部在这里面。
	protected  Context mContext;
	private ListView listView;
	protected boolean realCheck = true;

	
	/**
	* 初始化PuTreeListViewAdapter
	* @param  mTree                     ListView
	* @param  context                   Context
	* @param  datas                     数据源
	* @param  defaultExpandLevel        默认展开等级
	* @param  showNoratesMark           是否隐藏勾选
	*/
	public PuTreeListViewAdapter(ListView mTree, Context context,
			List<T> datas, int defaultExpandLevel,boolean showNoratesMark)
			throws IllegalArgumentException,  IllegalAccessException
	{
		listView = mTree;
		mContext = context;
		//将所有Node转换成可见的所有Node。
		mAllNodes =PuTreeHelper.getSortedNodes(datas, defaultExpandLevel,showNoratesMark);	//所有的Node
		mNodes = PuTreeHelper.filterVisibleNode(mAllNodes); 		//可见的Node
		mInflater = LayoutInflater.from(mContext);
		
		/**
		 * 监听设置相应位置的点击事件
		 */
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The toggle runs before the listener. Because only the clicked node's descendants
				// change visibility and they come after it in the list, its position is unchanged
				// and the listener still receives the clicked node.
				expandOrCollapse(position);
				
				if (onTreeNodeClickListener != null)
				{
					onTreeNodeClickListener.onClick(mNodes.get(position),
							position);
				}
			}

		});

		/**
		 * 监听设置相应位置的长按事件
		 */
		mTree.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (onTreeNodeClickListener != null)
				{
					onTreeNodeClickListener.onLongClick(parent,view,mNodes.get(position),
							position);
				}
				// Returning true consumes the long press, so the ListView does not also deliver a
				// click for it.
				return true;
				
			}

		});
	}

	/**
	 * 相应ListView的点击事件
	 * @param  position 相应项的位置
	 */
	public void expandOrCollapse(int position)
	{
		PuNode n = mNodes.get(position);
		if (n != null)
		{
			// A leaf has nothing to show or hide, so clicking it skips the rebuild and refresh.
			if (n.isLeaf())
				return;
			//与原本的状态相反
			n.setExpand(!n.isExpand());
			//重新获取可见的所有Node
			mNodes = PuTreeHelper.filterVisibleNode(mAllNodes);
			//自动刷新ListView的
			notifyDataSetChanged();// 刷新视图
		}
	}

	@Override
	public int getCount()
	{
		return mNodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they shift whenever a row above is expanded or collapsed.
		return position;
	}

	/**
	* @param  position          在ListView中的位置
	* @param  convertView       View
	* @param  parent            ViewGroup
	*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//根据Node获取Node对应的一个View，设置边距，显示的内容，图标等
		PuNode node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 设置内边距
		if(node.getLevel()==0)
		{
			// Padding is in raw pixels: level 0 gets a fixed 15 px on the left, deeper rows get 30
			// px per level, so level 2 gets 60 px.
			convertView.setPadding(15, 3, 3, 3);
		}else{
			convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		}
		return convertView;
	}
	
	public void updateView()
	{
		notifyDataSetChanged();//视图更新
	}
	
	public void updateViewCheckBox(boolean isVisiable)
	{
			// Sets every node, visible or hidden, directly, without the parent recomputation that
			// PuTreeHelper.setNodeChecked does.
			for (PuNode m : mAllNodes)
			{
				m.setChecked(isVisiable);
			}
		notifyDataSetChanged();//视图更新

	};

	/**
	 * The returned view must be non-null, because getView sets padding on it.
	 */
	public abstract View getConvertView(PuNode node, int position,
			View convertView, ViewGroup parent);
	
	/**
	 * After this call, taps no longer toggle expansion or reach the OnTreeNodeClickListener.
	 */
	public void clearListener() {
		listView.setOnItemClickListener(null);
		listView.setOnItemLongClickListener(null);
	}


	/**
	 * 点击事件接口设置
	 *
	 */
	public interface OnTreeNodeClickListener
	{
		void onClick(PuNode node, int position);
		void onLongClick(AdapterView<?> parent,View view,PuNode node, int position);
	}

	private OnTreeNodeClickListener onTreeNodeClickListener;

	
	/**
	* 点击事件设置
	* @param  onTreeNodeClickListener  OnTreeNodeClickListener
	*/
	public void setOnTreeNodeClickListener(
			OnTreeNodeClickListener onTreeNodeClickListener)
	{
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}
	
	public List<PuNode> getmNodes()
	{
		return mNodes;
	}

	
}
