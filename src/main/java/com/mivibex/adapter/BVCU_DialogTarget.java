/*
 * One extra dialog target, given as an ID with major and minor stream indexes;
 * BVCU_DialogParam.pTarget holds an array of these.
 */
package com.mivibex.adapter;

public class BVCU_DialogTarget {
    public String szID;					                //次要目标ID
    public int iIndexMajor;                             //目标主码流索引，仅对设备目标有效：对NRU是通道号从0开始，对PU通常填主码流索引从0开始，录像转发时可以是时间ID或者NRUID，录像文件转发时为0
    public int iIndexMinor;                             //目标的子码流索引，仅对设备目标有效，录像转发时为NRUID2，通常等于0，多码流存储时等于1~N
}
