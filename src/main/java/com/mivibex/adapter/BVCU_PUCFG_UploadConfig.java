package com.mivibex.adapter;

/**
 * All three fields are 0/1 flags, and delUploadedFile matters only when an upload flag is 1.
 */
public class BVCU_PUCFG_UploadConfig {

    /*
    * snapshotAutoUpload 拍照是否自动上传 0:拍照完成不上传， 1:拍照完成上传
    * iFileAutoUpload 录像文件是否自动上传 0:录像完成不上传， 1:录像完成上传
    * 当拍照完成自动上传或录像文件自动上传时 delUploadedFile 上传后是否删除源文件 0:不删除， 1:删除
    *
    * */

    public int snapshotAutoUpload;
    public int iFileAutoUpload;
    public int delUploadedFile;
}
