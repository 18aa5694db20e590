package com.mivibex.entity;

import java.io.File;

/**
 * One row of the local playback lists: a file or a folder, with its upload state.
 * Status: 0 not uploaded, 1 waiting or uploading, 2 uploaded, -1 failed. Progress is 0 to 100.
 */
public class PlaybackItemEntity {

    public enum NodeType {
        File,
        Directory
    }

    private String fileName;
    private String filePath;
    private long modifyTime;
    private NodeType nodeType = NodeType.File;
    private boolean checked;
    private boolean marked;
    private int status;
    private int progress;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Folder and name joined, the key the lists select by.
     */
    public String getFullPath() {
        return new File(filePath, fileName).getPath();
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setNodeType(NodeType nodeType) {
        this.nodeType = nodeType;
    }

    public boolean isFile() {
        return nodeType == NodeType.File;
    }

    public boolean isDirectory() {
        return nodeType == NodeType.Directory;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Queued or uploading.
     */
    public boolean isUploadWaiting() {
        return status == 1;
    }

    public PlaybackItemEntity copy() {
        PlaybackItemEntity entity = new PlaybackItemEntity();
        entity.fileName = fileName;
        entity.filePath = filePath;
        entity.modifyTime = modifyTime;
        entity.nodeType = nodeType;
        entity.checked = checked;
        entity.marked = marked;
        entity.status = status;
        entity.progress = progress;
        return entity;
    }
}
