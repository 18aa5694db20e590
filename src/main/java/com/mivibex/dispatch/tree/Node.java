package com.mivibex.dispatch.tree;

import com.mivibex.view.tree.CheckableTreeNode;

import java.util.List;

/**
 * One row of the contact tree: a group or, as a leaf, a user whose UserEntity is kept in object.
 * The level follows from the parent chain, the root being level 0.
 */
public class Node extends CheckableTreeNode<Node> {
    private Object object;

    public Node(int id, int pId, String name, Object object) {
        super(id, pId, name, false);
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public List<Node> getChildrenNodes() {
        return getChildren();
    }
}
