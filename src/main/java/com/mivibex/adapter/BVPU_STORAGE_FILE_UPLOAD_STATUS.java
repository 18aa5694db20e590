package com.mivibex.adapter;

public class BVPU_STORAGE_FILE_UPLOAD_STATUS {

    /**
     * Failure is negative and zero is normal, so an unset field reads as normal.
     */
    public static final int BVPU_STORAGE_FILE_UPLOAD_FAILED    = -1;   //uploading failed
    public static final int BVPU_STORAGE_FILE_UPLOAD_NORMAL    = 0;    //normal
    public static final int BVPU_STORAGE_FILE_UPLOAD_WAITING   = 1;   //waiting for uploading
    public static final int BVPU_STORAGE_FILE_UPLOAD_SUCCESS   = 2; //uploading successfully

}
