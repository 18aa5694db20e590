/*
 * Codes for how file data is handed over: 1 through shared memory, 2 as a normal file.
 */
package com.mivibex.adapter;

public class BVPU_FTP_FILE_DATA_TRANSFER_MODE {

    public static int BVPU_FTP_FILE_DATA_TRANSFER_MODE_SHAREDMEM   = 1;
    public static int BVPU_FTP_FILE_DATA_TRANSFER_MODE_NORMAL_FILE = 2;
}
