/*
 * Plain data holder pairing an original file with its marked counterpart, each with a path and a
 * name, plus a numeric file type and an upload status for the original file.
 */
package com.mivibex.bigwheel.entity;

public class ManualMarkFileInfo {

    public String originFilePath;
    public String markFilePath;

    public String originFileName;
    public String markFileName;

    /**
     * Both Integer fields are boxed, so either may be null, and toString() then prints "null" for
     * it.
     */
    public Integer fileType;
    public Integer originUploadStatus;

    @Override
    public String toString() {
        return "ManualMarkFileInfo{" +
                "originFilePath='" + originFilePath + '\'' +
                ", markFilePath='" + markFilePath + '\'' +
                ", originFileName='" + originFileName + '\'' +
                ", markFileName='" + markFileName + '\'' +
                ", fileType=" + fileType +
                ", originUploadStatus=" + originUploadStatus +
                '}';
    }
}
