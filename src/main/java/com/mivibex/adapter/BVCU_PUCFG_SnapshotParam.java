package com.mivibex.adapter;

public class BVCU_PUCFG_SnapshotParam {
    public int iMaxSequenceCount; //连拍
    public int iSequenceInterval; //间隔
    public int iSequenceDelay; // 闪光灯延时
    public int iSequencePicCount; //连拍个数
    public int iQuality; // 质量
    public int iOverlay;   //叠加
    /**
     * Index into iImageSizeAll, so keep it below that array's length.
     */
    public int iImageSizeIndex; //分辨率列表索引
    public BVCU_ImageSize[] iImageSizeAll; // 分辨率列表
}
