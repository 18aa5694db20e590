package com.mivibex.dispatch.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the contact tree: a group or, as a leaf, a user whose UserEntity is kept in object.
 * The level follows from the parent chain, the root being level 0.
 */
public class Node {
    private int id;
    private int pId;
    private String name;
    private Object object;
    private int icon = -1;
    private boolean isExpand = false;
    private boolean isChecked = false;
    private boolean isHideChecked = false;
    private Node parent;
    private List<Node> childrenNodes = new ArrayList<>();

    public Node(int id, int pId, String name, Object object) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.object = object;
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

    public Object getObject() {
        return object;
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

    /**
     * 收起时同时收起所有子节点，以免孙节点在父节点隐藏后仍可见
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node node : childrenNodes) {
                node.setExpand(false);
            }
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isHideChecked() {
        return isHideChecked;
    }

    public void setHideChecked(boolean isHideChecked) {
        this.isHideChecked = isHideChecked;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildrenNodes() {
        return childrenNodes;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isParentExpand() {
        if (parent == null) return false;
        return parent.isExpand();
    }

    public boolean isLeaf() {
        return childrenNodes.size() == 0;
    }

    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }
}
