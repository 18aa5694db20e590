package com.mivibex.view.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * What every tree node shares: its id, parent id and name from one data row, its icon, its
 * expanded state and its links to parent and children. N is the concrete node class.
 */
public abstract class TreeNode<N extends TreeNode<N>> {

    private final int id;
    private final int pId;
    private final String name;

    private boolean isExpand = false;
    private int icon = -1;

    private N parent;
    private final List<N> children = new ArrayList<N>();

    protected TreeNode(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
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

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** Collapsing a node collapses all of its descendants too, so no grandchild stays visible. */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (N node : children) {
                node.setExpand(false);
            }
        }
    }

    public N getParent() {
        return parent;
    }

    public void setParent(N parent) {
        this.parent = parent;
    }

    public List<N> getChildren() {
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
