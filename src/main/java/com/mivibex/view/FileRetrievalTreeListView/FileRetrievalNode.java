package com.mivibex.view.FileRetrievalTreeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the file retrieval device tree, made from a FileRetrievalBean.
 */
public class FileRetrievalNode {

    private final int id;
    private final int pId;
    private final String name;
    private final String PUID;
    private final int onlineStatus;
    private final int targetIndex;
    private final String pName;

    private boolean isExpand = false;
    private int icon = -1;
    private FileRetrievalNode parent;
    private final List<FileRetrievalNode> children = new ArrayList<FileRetrievalNode>();

    public FileRetrievalNode(int id, int pId, String name, String PUID, int onlineStatus,
                             int targetIndex, String pName) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.PUID = PUID;
        this.onlineStatus = onlineStatus;
        this.targetIndex = targetIndex;
        this.pName = pName;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getPUID() {
        return PUID;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    public String getpName() {
        return pName;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** Collapsing a node collapses all of its descendants too. */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (FileRetrievalNode node : children) {
                node.setExpand(false);
            }
        }
    }

    public FileRetrievalNode getParent() {
        return parent;
    }

    public void setParent(FileRetrievalNode parent) {
        this.parent = parent;
    }

    public List<FileRetrievalNode> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isParentExpand() {
        return parent != null && parent.isExpand();
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    /** Depth in the tree: 0 for a root. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }
}
