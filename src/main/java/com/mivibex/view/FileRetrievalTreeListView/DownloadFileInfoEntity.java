package com.mivibex.view.FileRetrievalTreeListView;

/**
 * A file found on a device or the platform (times in seconds since 1970, as BVCU_Search_FileInfo
 * has them), with where it is downloaded to and how far its
 * download has got (downLoadPercent 0..100, downLoadStatus as DownloadFileDBTools stores it).
 */
public class DownloadFileInfoEntity {

    public int iRecordType;
    public int iFileType;
    public int iFileSize;
    public long iTimeBegin;
    public long iTimeEnd;
    public long iTimeRecord;
    public String szFilePath;
    public String localStoragePath;
    public String szDesc1;
    public String szDesc2;
    public String szSourceID;
    public int downLoadPercent;
    public int downLoadStatus;

    public DownloadFileInfoEntity() {
    }

    public DownloadFileInfoEntity(int iRecordType, int iFileType, int iFileSize, long iTimeBegin,
                                  long iTimeEnd, long iTimeRecord, String szFilePath,
                                  String localStoragePath, String szDesc1, String szDesc2,
                                  String szSourceID, int downLoadPercent, int downLoadStatus) {
        this.iRecordType = iRecordType;
        this.iFileType = iFileType;
        this.iFileSize = iFileSize;
        this.iTimeBegin = iTimeBegin;
        this.iTimeEnd = iTimeEnd;
        this.iTimeRecord = iTimeRecord;
        this.szFilePath = szFilePath;
        this.localStoragePath = localStoragePath;
        this.szDesc1 = szDesc1;
        this.szDesc2 = szDesc2;
        this.szSourceID = szSourceID;
        this.downLoadPercent = downLoadPercent;
        this.downLoadStatus = downLoadStatus;
    }

    public int getiRecordType() {
        return iRecordType;
    }

    public int getiFileType() {
        return iFileType;
    }

    public int getiFileSize() {
        return iFileSize;
    }

    public long getiTimeBegin() {
        return iTimeBegin;
    }

    public long getiTimeEnd() {
        return iTimeEnd;
    }

    public long getiTimeRecord() {
        return iTimeRecord;
    }

    public String getSzFilePath() {
        return szFilePath;
    }

    public String getLocalStoragePath() {
        return localStoragePath;
    }

    public String getSzDesc1() {
        return szDesc1;
    }

    public String getSzDesc2() {
        return szDesc2;
    }

    public String getSzSourceID() {
        return szSourceID;
    }

    public int getDownLoadPercent() {
        return downLoadPercent;
    }

    public void setDownLoadPercent(int downLoadPercent) {
        this.downLoadPercent = downLoadPercent;
    }

    public int getDownLoadStatus() {
        return downLoadStatus;
    }

    public void setDownLoadStatus(int downLoadStatus) {
        this.downLoadStatus = downLoadStatus;
    }
}
