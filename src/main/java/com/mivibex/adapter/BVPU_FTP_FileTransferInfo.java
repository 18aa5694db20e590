/*
 * Describes one FTP file transfer: the device and channel, the local and remote path and name, and
 * where in the file to start.
 */
package com.mivibex.adapter;

public class BVPU_FTP_FileTransferInfo {

    public String szPUID;
    public int    iChannelIndex;

    public String szLocalFilePath;
    public String szLocalFileName;
    public String szRemoteFilePath;
    public String szRemoteFileName;
    /**
     * Start can be given as a byte offset or as a begin and end time.
     */
    public long   iOffsetBytes;
    public long   iOffsetTimeBegin;
    public long   iOffsetTimeEnd;

    public int    iRuleSameFileName;            //1:覆盖、0:跳过、特定的时间格式
    public int    iPeriodFileTransferEnable;    //1：周期上传  0，标识只传一次
    public int    iUpload;                      //1.uploading
}
