/*
 * Reports a file transfer's progress, its total and transferred bytes, and where its data is
 * found.
 */
package com.mivibex.adapter;

public class BVPU_FTP_FileTransferInfoResponse {

    public int iProgress;
    public long iTotalSize;
    public long iTranslatedBytes;
    public String szSharedMemName;
    public String szFilePath;
    public String szFileName;
    public int iFileDataTransferMode;
}
