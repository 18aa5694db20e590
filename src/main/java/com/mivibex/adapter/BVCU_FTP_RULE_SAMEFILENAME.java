/*
 * Rules for a file with the same name during FTP transfer: overwrite 0, skip 1, resume 2; these
 * fields are not final.
 */
package com.mivibex.adapter;

public class BVCU_FTP_RULE_SAMEFILENAME {
    public static int BVCU_FTP_RULE_SAMEFILENAME_OVERWRITE =  (0x0);    //同名文件：覆盖
    public static int BVCU_FTP_RULE_SAMEFILENAME_SKIP =       (0x1);    //同名文件：跳过不传
    public static int BVCU_FTP_RULE_SAMEFILENAME_RESUME       =(0x2);    //同名文件：传输断点续传
}
