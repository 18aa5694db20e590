package com.mivibex.view.FileRetrievalTreeListView;

import com.mivibex.view.tree.TreeNode;

/**
 * One node of the file retrieval device tree, made from a FileRetrievalBean.
 */
public class FileRetrievalNode extends TreeNode<FileRetrievalNode> {

    private final String PUID;
    private final int onlineStatus;
    private final int targetIndex;
    private final String pName;

    public FileRetrievalNode(int id, int pId, String name, String PUID, int onlineStatus,
                             int targetIndex, String pName) {
        super(id, pId, name);
        this.PUID = PUID;
        this.onlineStatus = onlineStatus;
        this.targetIndex = targetIndex;
        this.pName = pName;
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
}
