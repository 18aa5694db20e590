package com.mivibex.libbvface.entity;

/**
 * 人脸相关文件的本地记录（face_data_record表）
 */
public class FaceDataRecord
{
    private String uid;         // 文件ID
    private String localPath;   // 本地保存路径
    private int fileType;       // 文件类型
    private long fileSize;      // 文件大小，字节

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getLocalPath()
    {
        return localPath;
    }

    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }

    public int getFileType()
    {
        return fileType;
    }

    public void setFileType(int fileType)
    {
        this.fileType = fileType;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }
}
