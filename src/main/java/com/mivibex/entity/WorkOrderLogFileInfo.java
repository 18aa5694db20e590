package com.mivibex.entity;

/**
 * A picture (type 1) or video (type 2) attached to a work order log: its server uid, the local
 * cache path, and the download progress.
 */
public class WorkOrderLogFileInfo {
    private int type;
    private String filePath;
    private String uid;
    private int progress;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
