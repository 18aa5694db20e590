package com.mivibex.adapter;

/**
 * Holds recording state as four 0/1 flags and one file-name string.
 */
public class BVCU_PUCFG_RecordStatus {
    public int bRecordVideo;
    public int bRecordAudio;
    public int bRecordImage;
    public int bRecordGPS;
    public String pFileNames;
}
