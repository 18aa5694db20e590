/*
 * Plain holder for one audio buffer slice with its timestamp and format code.
 */
package com.mivibex.framework.dataio.bean;

public class AudioData {
    public byte[] data;
    public int iOffset;
    public int iSize;
    public long iPts;

    public int iAudioFormat;
}
