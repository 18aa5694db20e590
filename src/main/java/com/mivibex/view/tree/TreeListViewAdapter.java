package com.mivibex.view.tree;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mivibex.mcu.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter showing rows as a tree. Each data row becomes a Node from its fields id, pId
 * and name (read by name through reflection); a row whose id is another row's pId is its parent.
 * Tapping a row expands or collapses it (a leaf's tick is toggled instead), and the
 * row's check box (R.id.expandable_checkbox) reports its changes through onCheckChange.
 */
public abstract class TreeListViewAdapter<T> extends TreeNodeListAdapter<Node> {

    private OnTreeNodeClickListener onTreeNodeClickListener;

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);

        void onLongClick(Node node, int position);

        void onCheckChange(Node node, int position, boolean isChecked, List<Node> nodes);
    }

    /**
     * @param mTree              the ListView showing the tree; its click listeners are replaced
     * @param datas              the rows
     * @param defaultExpandLevel levels expanded at first (1 expands the roots)
     * @param isHideChecked      whether the rows hide their check box
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
                               int defaultExpandLevel, boolean isHideChecked)
            throws IllegalArgumentException, IllegalAccessException {
        super(context);
        mAllNodes = getSortedNodes(datas, defaultExpandLevel, isHideChecked);
        mNodes = filterVisibleNode(mAllNodes);

        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node node = mNodes.get(position);
                if (node.isLeaf()) {
                    if (!node.isHideChecked()) {
                        setChecked(node, !node.isChecked());
                        notifyDataSetChanged();
                    }
                } else {
                    expandOrCollapse(position);
                }
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }
        });
        mTree.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onLongClick(mNodes.get(position), position);
                }
                return true;
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /** Wires the row's check box to the node. */
    @Override
    protected void onRowShown(final Node node, final int position, View row) {
        View cb = row.findViewById(R.id.expandable_checkbox);
        if (cb instanceof CheckBox) {
            final CheckBox checkBox = (CheckBox) cb;
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChecked(node, checkBox.isChecked());
                    if (onTreeNodeClickListener != null) {
                        onTreeNodeClickListener.onCheckChange(node, position, checkBox.isChecked(),
                                getCheckedNodes());
                    }
                }
            });
        }
    }

    /** The checked nodes, visible or not. */
    public List<Node> getCheckedNodes() {
        List<Node> checked = new ArrayList<Node>();
        for (Node n : mAllNodes) {
            if (n.isChecked()) {
                checked.add(n);
            }
        }
        return checked;
    }

    /** Ticks or clears a node and all its descendants; each parent is ticked when all its children are. */
    protected void setChecked(Node node, boolean checked) {
        setChildrenChecked(node, checked);
        Node parent = node.getParent();
        while (parent != null) {
            boolean all = true;
            for (Node n : parent.getChildren()) {
                if (!n.isChecked()) {
                    all = false;
                    break;
                }
            }
            parent.setChecked(all);
            parent = parent.getParent();
        }
        notifyDataSetChanged();
    }

    private static void setChildrenChecked(Node node, boolean checked) {
        node.setChecked(checked);
        for (Node n : node.getChildren()) {
            setChildrenChecked(n, checked);
        }
    }

    @Override
    protected List<Node> filterVisibleNode(List<Node> allNodes) {
        return TreeNodes.filterVisibleNode(allNodes);
    }

    private static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel,
                                                 boolean isHideChecked) throws IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        for (T t : datas) {
            int id = -1;
            int pId = -1;
            String name = null;
            for (Field f : t.getClass().getDeclaredFields()) {
                if ("id".equals(f.getName())) {
                    f.setAccessible(true);
                    id = f.getInt(t);
                } else if ("pId".equals(f.getName())) {
                    f.setAccessible(true);
                    pId = f.getInt(t);
                } else if ("name".equals(f.getName())) {
                    f.setAccessible(true);
                    name = (String) f.get(t);
                }
            }
            Node node = new Node(id, pId, name);
            node.setHideChecked(isHideChecked);
            nodes.add(node);
        }
        return TreeNodes.linkAndSort(nodes, defaultExpandLevel);
    }
}
