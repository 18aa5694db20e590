/*
 * Tells the recorder where to write files and how to split, encrypt and encode them for one
 * channel.
 */
package com.mivibex.adapter;

public class BVPU_StorageParam {


    public String szFilePath;
    public String szFileName;
    public int    iFileLenInSeconds; // 0 -- no segmentation
    public int    iFileEncryption; // 0 -- no encryption; 1 - enable encryption
    public BVPU_VideoControl_Encode stVideoEncode;
    public int            iChannel;
    public int iContainerFormat;
}
