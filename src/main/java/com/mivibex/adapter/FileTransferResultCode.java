package com.mivibex.adapter;

/**
 * 服务器传送的Result_code 代表的含义
 */
public class FileTransferResultCode {
    //失败 -1
    public static int FILE_TRANSFER_E_FAILED = -1;
    //成功0
    public static int FILE_TRANSFER_S_OK;
    //没有文件名
    public static int FILE_TRANSFER_E_NONE_FILENAME;
    //打开文件失败
    public static int FILE_TRANSFER_E_OPENFILE_ERROR;
    //解析文件名信息
    public static int FILE_TRANSFER_E_PARSEINFO_ERROR;
    //没有找到文件
    public static int FILE_TRANSFER_E_FILE_NOTFOUND;
    //文件大小有错
    public static int FILE_TRANSFER_E_FILESIZE_ERROR;
}
