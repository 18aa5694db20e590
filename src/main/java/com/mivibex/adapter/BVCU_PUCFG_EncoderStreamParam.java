/*
 * Holds the encoder parameter sets for one stream type. The count in iCount is a separate field
 * and is not taken from pstParams.length, so whoever writes this sets both.
 */
package com.mivibex.adapter;

public class BVCU_PUCFG_EncoderStreamParam {
    public int iStreamType;
    public int iCount;
    public int[] iReserved;
    public int bEnableTransfer;                                                //是否走转发服务器
    public BVCU_PUCFG_EncoderParam[] pstParams;
}
