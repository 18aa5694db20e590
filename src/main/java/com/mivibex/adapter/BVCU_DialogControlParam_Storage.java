/*
 * Storage control: where files are written and how they are split by seconds.
 */
package com.mivibex.adapter;

public class BVCU_DialogControlParam_Storage {
    public String szFilePath;            //保存路径，取空则表示停止本路本种类型的录像或截图
    public int iFileLenInSeconds;        //文件长度，取值 : <0=不起效，0=不分文件保存，>0=以秒为单位分文件
}
