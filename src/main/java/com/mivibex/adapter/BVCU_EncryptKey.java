/*
 * Key record: size, algorithm name, device ID, key text and its length.
 */
package com.mivibex.adapter;

public class BVCU_EncryptKey {
    public int iSize;
    public int iReserved;    //当前不使用，准备扩展为可以用于设置密钥更新间隔的时间的（每几秒更新一次密钥）
    public int iKeyLen;
    public String szAlgoName;
    public String szDevID;
    public String pKey;
}
