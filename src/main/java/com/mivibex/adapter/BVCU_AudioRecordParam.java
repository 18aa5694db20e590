/*
 * Plain holder of audio recording settings: mix flag, duration, file path and prefix.
 */
package com.mivibex.adapter;

public class BVCU_AudioRecordParam {
    public int bMix;
    public int iRecordDuration;
    public String szFilePath;
    public String szPrefix;
}
