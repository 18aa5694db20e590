/*
 * Represents one row of a file list: name, path, upload status text, a selection flag and a
 * check-or-cross flag. It also holds a media type code where 0 is audio, 1 video, 2 picture and 3
 * unknown. The two filling constructors set different subsets, and neither sets isCheck, which
 * starts false.
 */
package com.mivibex.entity;

public class FilePlaybackAndSyncFileListEntity {
    private String fileName;//文件名
    private String filePath;//文件路径
    private String uploadStatus;//文件上传状态
    private boolean isCheck;//文件是否选中
    private boolean isOk;//是否勾上√或叉×
    private int type;//0音频 1视频 2图片 3未知
    /**
     * Leaves every field at its default: null strings, false flags and type 0, which reads as
     * audio.
     */
    public FilePlaybackAndSyncFileListEntity(){

    }

    /**
     * 用于文件回放页面展示
     * @param fileName
     * @param filePath
     * @param uploadStatus
     * @param isOk
     * @param type
     */
    public FilePlaybackAndSyncFileListEntity(String fileName, String filePath, String uploadStatus, boolean isOk,int type) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.uploadStatus = uploadStatus;
        this.isOk = isOk;
        this.type=type;
    }

    /**
     * 用于文件不备份页面选中的文件展示
     * @param fileName
     * @param uploadStatus
     * @param isOk
     * @param type
     */
    public FilePlaybackAndSyncFileListEntity(String fileName, String uploadStatus, boolean isOk,int type) {
        // filePath stays null here, so code reading getFilePath must allow for that.
        this.fileName = fileName;
        this.uploadStatus = uploadStatus;
        this.isOk = isOk;
        this.type=type;
    }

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

    /**
     * Returns uploadStatus; the getter's name differs from setUploadStatus, which writes the same
     * field.
     */
    public String getUpdateStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean ok) {
        isOk = ok;
    }
}
