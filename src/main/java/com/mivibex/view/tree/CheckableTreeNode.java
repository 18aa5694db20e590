package com.mivibex.view.tree;

/**
 * A tree node whose row may show a check box: whether the node is ticked and whether its check
 * box is hidden.
 */
public abstract class CheckableTreeNode<N extends CheckableTreeNode<N>> extends TreeNode<N> {

    private boolean isChecked = false;
    private boolean isHideChecked;

    /** @param isHideChecked whether the check box starts hidden */
    protected CheckableTreeNode(int id, int pId, String name, boolean isHideChecked) {
        super(id, pId, name);
        this.isHideChecked = isHideChecked;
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
}
