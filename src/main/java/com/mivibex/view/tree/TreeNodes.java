package com.mivibex.view.tree;

import com.mivibex.mcu.R;

import java.util.ArrayList;
import java.util.List;

/** Builds and filters the node lists of the tree list adapters. */
public final class TreeNodes {

    private TreeNodes() {
    }

    /**
     * Links parents and children (a node whose id is another's pId is that one's parent) and
     * returns the nodes in depth-first order, roots in input order; levels up to
     * defaultExpandLevel (roots being 1) start expanded.
     */
    public static <N extends TreeNode<N>> List<N> linkAndSort(List<N> nodes, int defaultExpandLevel) {
        for (int i = 0; i < nodes.size(); i++) {
            N n = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                N m = nodes.get(j);
                if (n.getId() == m.getpId()) {
                    n.getChildren().add(m);
                    m.setParent(n);
                } else if (n.getpId() == m.getId()) {
                    m.getChildren().add(n);
                    n.setParent(m);
                }
            }
        }
        List<N> result = new ArrayList<N>();
        for (N node : nodes) {
            if (node.isRoot()) {
                addNode(result, node, defaultExpandLevel, 1);
            }
        }
        return result;
    }

    private static <N extends TreeNode<N>> void addNode(List<N> result, N node, int defaultExpandLevel,
                                                         int currentLevel) {
        result.add(node);
        if (defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        for (N child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, currentLevel + 1);
        }
    }

    /** The roots and the children of expanded nodes, in order, each given its open/closed icon. */
    public static <N extends TreeNode<N>> List<N> filterVisibleNode(List<N> allNodes) {
        List<N> result = new ArrayList<N>();
        for (N node : allNodes) {
            if (node.isRoot() || node.isParentExpand()) {
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    private static void setNodeIcon(TreeNode<?> node) {
        if (node.isLeaf()) {
            node.setIcon(-1);
        } else if (node.isExpand()) {
            node.setIcon(R.drawable.dispatch_user_list_tree_node_open_image);
        } else {
            node.setIcon(R.drawable.dispatch_user_list_tree_node_close_image);
        }
    }
}
