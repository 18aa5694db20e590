/*
 * Processing states for a stored file: 0 when done, 1 while processing.
 */
package com.mivibex.adapter;

public class BVPU_STORAGE_FILE_STATUS {

    public static final int BVPU_STORAGE_FILE_STATUS_DONE        = 0;   //Done
    public static final int BVPU_STORAGE_FILE_STATUS_PROCESSING  = 1;   //Processing
}
