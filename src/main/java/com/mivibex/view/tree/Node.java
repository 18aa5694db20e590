package com.mivibex.view.tree;

/**
 * One node of a TreeListViewAdapter tree, made from one data row (its id, pId and name).
 */
public class Node extends CheckableTreeNode<Node> {

    private String detail;

    public Node(int id, int pId, String name) {
        super(id, pId, name, true);
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
