package com.mivibex.dispatch.tree;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.mivibex.mcu.R;
import com.mivibex.view.tree.TreeNodeListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of Nodes made by TreeHelper. A row's check box (R.id.id_treeNode_check) checks the node
 * with its subtree.
 */
public abstract class TreeListViewAdapter<T> extends TreeNodeListAdapter<Node> {
    /**
     * False while a subclass restores a check box state, so that setChecked is not taken as a
     * user check.
     */
    protected boolean realCheck = true;

    /**
     * @param mTree              ListView
     * @param context            Context
     * @param datas              数据源
     * @param defaultExpandLevel 默认展开等级
     * @param hideChecked        是否隐藏勾选
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel,
                               boolean hideChecked) throws IllegalArgumentException, IllegalAccessException {
        super(context);
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel, hideChecked);
        mNodes = filterVisibleNode(mAllNodes);

        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }
        });

        mTree.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onLongClick(view, mNodes.get(position), position);
                }
                return true;
            }
        });
    }

    @Override
    protected List<Node> filterVisibleNode(List<Node> allNodes) {
        return TreeHelper.filterVisibleNode(allNodes);
    }

    /** Wires the row's check box to the node and its subtree. */
    @Override
    protected void onRowShown(final Node node, final int position, View row) {
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.id_treeNode_check);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!realCheck) {
                        return;
                    }
                    TreeHelper.setNodeChecked(node, isChecked);
                    List<Node> checkedNodes = new ArrayList<>();
                    for (Node n : mAllNodes) {
                        if (n.isChecked()) {
                            checkedNodes.add(n);
                        }
                    }
                    if (onTreeNodeClickListener != null) {
                        onTreeNodeClickListener.onCheckChange(node, position, checkedNodes);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 显示或隐藏所有节点的勾选框
     */
    public void updateView(boolean isHideChecked) {
        for (Node node : mAllNodes) {
            node.setHideChecked(isHideChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * 所有节点（含隐藏节点）统一勾选或取消勾选
     */
    public void updateViewCheckBox(boolean isChecked) {
        for (Node node : mAllNodes) {
            node.setChecked(isChecked);
        }
        notifyDataSetChanged();
    }

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);

        void onLongClick(View v, Node node, int position);

        void onCheckChange(Node node, int position, List<Node> totalSelectedNodeList);
    }

    private OnTreeNodeClickListener onTreeNodeClickListener;

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }
}
