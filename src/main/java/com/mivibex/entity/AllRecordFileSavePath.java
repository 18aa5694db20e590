/*
 * Holds four storage path strings, each defaulting to empty.
 */
package com.mivibex.entity;

public class AllRecordFileSavePath {
    public String szVideoPath = "";
    public String szAudioPath = "";
    public String szPhotoPath = "";
    public String szGpsPath = "";
}
