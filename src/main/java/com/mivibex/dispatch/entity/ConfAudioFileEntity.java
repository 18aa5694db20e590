package com.mivibex.dispatch.entity;

/**
 * The last voice clip recorded while speaking in a group conference: its file path and its
 * length in seconds. Both are cleared once the clip is sent or dropped.
 */
public class ConfAudioFileEntity {
    private String filePath;
    private int fileLength;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }
}
