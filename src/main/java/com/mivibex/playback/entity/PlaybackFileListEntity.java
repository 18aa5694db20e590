package com.mivibex.playback.entity;

/**
 * One row of the preview-recording list: type 1 is a recording folder, type 2 a file in it.
 */
public class PlaybackFileListEntity {

    private int type;
    private String fileName;
    private String filePath;
    private boolean select = false;
    private boolean delete = false;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Whether the entry may be deleted.
     */
    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
