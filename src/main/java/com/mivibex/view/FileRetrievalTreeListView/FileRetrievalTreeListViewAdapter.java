package com.mivibex.view.FileRetrievalTreeListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mivibex.mcu.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter showing the file retrieval device tree. Each data row becomes a
 * FileRetrievalNode from its fields (id, pId, name, PUID, onlineStatus, targetIndex, pName, read
 * by name through reflection); a row whose id is another row's pId is its parent. Tapping a row
 * expands or collapses it and reports it to the OnTreeNodeClickListener.
 */
public abstract class FileRetrievalTreeListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /** The visible nodes; ListView positions index into them. */
    protected List<FileRetrievalNode> mNodes;
    /** All nodes, in tree order. */
    protected List<FileRetrievalNode> mAllNodes;
    private final int defaultExpandLevel;

    private OnTreeNodeClickListener onTreeNodeClickListener;

    public interface OnTreeNodeClickListener {
        void onClick(FileRetrievalNode node, int position);
    }

    public FileRetrievalTreeListViewAdapter(ListView mTree, Context context, List<T> datas,
                                            int defaultExpandLevel) throws IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.defaultExpandLevel = defaultExpandLevel;
        mAllNodes = getSortedNodes(datas, defaultExpandLevel);
        mNodes = filterVisibleNode(mAllNodes);
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mNodes.size()) {
                    return;
                }
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /** Rebuilds the tree from new rows; call notifyDataSetChanged after it. */
    public void refreshUI(List<T> datas) throws IllegalAccessException {
        mAllNodes = getSortedNodes(datas, defaultExpandLevel);
        mNodes = filterVisibleNode(mAllNodes);
    }

    public void expandOrCollapse(int position) {
        FileRetrievalNode n = mNodes.get(position);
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
        FileRetrievalNode node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(FileRetrievalNode node, int position, View convertView, ViewGroup parent);

    private static List<FileRetrievalNode> filterVisibleNode(List<FileRetrievalNode> allNodes) {
        List<FileRetrievalNode> result = new ArrayList<FileRetrievalNode>();
        for (FileRetrievalNode node : allNodes) {
            if (node.isRoot() || node.isParentExpand()) {
                if (node.isLeaf()) {
                    node.setIcon(-1);
                } else if (node.isExpand()) {
                    node.setIcon(R.drawable.dispatch_user_list_tree_node_open_image);
                } else {
                    node.setIcon(R.drawable.dispatch_user_list_tree_node_close_image);
                }
                result.add(node);
            }
        }
        return result;
    }

    private static <T> List<FileRetrievalNode> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalAccessException {
        List<FileRetrievalNode> nodes = new ArrayList<FileRetrievalNode>();
        for (T t : datas) {
            int id = -1;
            int pId = -1;
            int onlineStatus = 0;
            int targetIndex = 0;
            String name = null;
            String puid = null;
            String pName = null;
            for (Field f : t.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                switch (f.getName()) {
                    case "id":
                        id = f.getInt(t);
                        break;
                    case "pId":
                        pId = f.getInt(t);
                        break;
                    case "name":
                        name = (String) f.get(t);
                        break;
                    case "PUID":
                        puid = (String) f.get(t);
                        break;
                    case "onlineStatus":
                        onlineStatus = f.getInt(t);
                        break;
                    case "targetIndex":
                        targetIndex = f.getInt(t);
                        break;
                    case "pName":
                        pName = (String) f.get(t);
                        break;
                    default:
                        break;
                }
            }
            nodes.add(new FileRetrievalNode(id, pId, name, puid, onlineStatus, targetIndex, pName));
        }
        for (int i = 0; i < nodes.size(); i++) {
            FileRetrievalNode n = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                FileRetrievalNode m = nodes.get(j);
                if (n.getId() == m.getpId()) {
                    n.getChildren().add(m);
                    m.setParent(n);
                } else if (n.getpId() == m.getId()) {
                    m.getChildren().add(n);
                    n.setParent(m);
                }
            }
        }
        List<FileRetrievalNode> result = new ArrayList<FileRetrievalNode>();
        for (FileRetrievalNode node : nodes) {
            if (node.isRoot()) {
                addNode(result, node, defaultExpandLevel, 1);
            }
        }
        return result;
    }

    private static void addNode(List<FileRetrievalNode> result, FileRetrievalNode node,
                                int defaultExpandLevel, int currentLevel) {
        result.add(node);
        if (defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        for (FileRetrievalNode child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, currentLevel + 1);
        }
    }
}
