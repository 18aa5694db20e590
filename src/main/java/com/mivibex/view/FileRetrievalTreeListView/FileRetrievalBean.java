package com.mivibex.view.FileRetrievalTreeListView;

/**
 * One row of the file retrieval device tree: the platform (root), a device or one of its
 * channels. FileRetrievalTreeListViewAdapter reads these fields by name through reflection.
 */
public class FileRetrievalBean {

    private int id;
    private int pId;
    private String name;
    /** The device's PU ID; null for the root. */
    private String PUID;
    private int onlineStatus;
    /** The channel index, for a channel row. */
    private int targetIndex;
    /** The device's name, for a channel row. */
    private String pName;

    public FileRetrievalBean(int id, int pId, String name, String PUID, int onlineStatus,
                             int targetIndex, String pName) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.PUID = PUID;
        this.onlineStatus = onlineStatus;
        this.targetIndex = targetIndex;
        this.pName = pName;
    }
}
