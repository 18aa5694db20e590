package com.mivibex.adapter;

/**
 * Upgrade command naming the file and where to fetch it.
 */
public class BVCU_PUCFG_Upgrade {
    public int bPromptly; //是否立即升级
    public String szFTPID; //FTPID
    public String szFileName;//文件名
    public String szFilePath; //文件路径
}
