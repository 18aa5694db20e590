package com.mivibex.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * What the tree list adapters share: mAllNodes holds every node in tree order, mNodes the visible
 * ones, and ListView positions index into mNodes. Each row is indented by its node's depth.
 */
public abstract class TreeNodeListAdapter<N extends TreeNode<N>> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /** The visible nodes. */
    public List<N> mNodes;
    /** All nodes, in tree order. */
    public List<N> mAllNodes;

    protected TreeNodeListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /** The nodes of allNodes that are shown (roots and children of expanded nodes), icons set. */
    protected abstract List<N> filterVisibleNode(List<N> allNodes);

    public abstract View getConvertView(N node, int position, View convertView, ViewGroup parent);

    /** Called for each row made, after indenting it; the default does nothing. */
    protected void onRowShown(N node, int position, View row) {
    }

    /** Expands a collapsed node or collapses an expanded one; a leaf is left as it is. */
    public void expandOrCollapse(int position) {
        N n = mNodes.get(position);
        if (n != null && !n.isLeaf()) {
            n.setExpand(!n.isExpand());
            mNodes = filterVisibleNode(mAllNodes);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        N node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        onRowShown(node, position, convertView);
        return convertView;
    }
}
