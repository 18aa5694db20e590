package com.mivibex.adapter;

/**
 * All video file list information
 */
public class BVPU_RecordFileInfoAll {

    /**
     * The count is kept apart from the array and may differ from its length.
     */
    public int iRecordFileInfoCounts;
    public BVCU_FTP_RecordFileInfo [] RecordFileInfo;
}
