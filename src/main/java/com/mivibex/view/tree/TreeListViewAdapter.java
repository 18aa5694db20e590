package com.mivibex.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mivibex.mcu.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter showing rows as a tree. Each data row becomes a Node from its fields id, pId
 * and name (read by name through reflection); a row whose id is another row's pId is its parent.
 * mAllNodes holds every node in tree order, mNodes the visible ones, and ListView positions index
 * into mNodes. Tapping a row expands or collapses it (a leaf's tick is toggled instead), and the
 * row's check box (R.id.expandable_checkbox) reports its changes through onCheckChange.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /** The visible nodes. */
    protected List<Node> mNodes;
    /** All nodes, in tree order. */
    protected List<Node> mAllNodes;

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
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAllNodes = getSortedNodes(datas, defaultExpandLevel, isHideChecked);
        mNodes = filterVisibleNode(mAllNodes);

        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node node = mNodes.get(position);
                if (node.isLeaf()) {
                    if (!node.isHideChecked()) {
                        node.setChecked(!node.isChecked());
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

    /** Expands a collapsed node or collapses an expanded one; a leaf is left as it is. */
    public void expandOrCollapse(int position) {
        Node n = mNodes.get(position);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        View cb = convertView.findViewById(R.id.expandable_checkbox);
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
        return convertView;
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

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    private static List<Node> filterVisibleNode(List<Node> allNodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : allNodes) {
            if (node.isRoot() || node.isParentExpand()) {
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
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
        // Links parents and children: a node whose id is another's pId is that one's parent.
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                Node m = nodes.get(j);
                if (n.getId() == m.getpId()) {
                    n.getChildren().add(m);
                    m.setParent(n);
                } else if (n.getpId() == m.getId()) {
                    m.getChildren().add(n);
                    n.setParent(m);
                }
            }
        }
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                addNode(result, node, defaultExpandLevel, 1);
            }
        }
        return result;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
        result.add(node);
        if (defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, currentLevel + 1);
        }
    }

    private static void setNodeIcon(Node node) {
        if (node.isLeaf()) {
            node.setIcon(-1);
        } else if (node.isExpand()) {
            node.setIcon(R.drawable.dispatch_user_list_tree_node_open_image);
        } else {
            node.setIcon(R.drawable.dispatch_user_list_tree_node_close_image);
        }
    }
}
