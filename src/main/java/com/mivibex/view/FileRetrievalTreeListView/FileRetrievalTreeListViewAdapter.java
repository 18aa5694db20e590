package com.mivibex.view.FileRetrievalTreeListView;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivibex.view.tree.TreeNodeListAdapter;
import com.mivibex.view.tree.TreeNodes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter showing the file retrieval device tree. Each data row becomes a
 * FileRetrievalNode from its fields (id, pId, name, PUID, onlineStatus, targetIndex, pName, read
 * by name through reflection); a row whose id is another row's pId is its parent. Tapping a row
 * expands or collapses it and reports it to the OnTreeNodeClickListener.
 */
public abstract class FileRetrievalTreeListViewAdapter<T> extends TreeNodeListAdapter<FileRetrievalNode> {

    private final int defaultExpandLevel;

    private OnTreeNodeClickListener onTreeNodeClickListener;

    public interface OnTreeNodeClickListener {
        void onClick(FileRetrievalNode node, int position);
    }

    public FileRetrievalTreeListViewAdapter(ListView mTree, Context context, List<T> datas,
                                            int defaultExpandLevel) throws IllegalAccessException {
        super(context);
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

    @Override
    protected List<FileRetrievalNode> filterVisibleNode(List<FileRetrievalNode> allNodes) {
        return TreeNodes.filterVisibleNode(allNodes);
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
        return TreeNodes.linkAndSort(nodes, defaultExpandLevel);
    }
}
