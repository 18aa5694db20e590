package com.mivibex.adapter;

/**
 * Rules for recording retention, file length, low-space handling and file naming.
 */
public class BVCU_PUCFG_Storage_Rule {
    public int iReserveDays;//录像保留天数
    public int iRecordFileLength; //单个录像文件时长
    public int iNoSpaceRule; //录像空间不足规则
    public int iAlarmSpace; //报警临界值
    public int iPicFileNameRule; // 图片文件命名规则
    public int iVideoFileNameRule; //视频文件命名规则
    public String szPicFileName; // 图片文件命名
    public String szVideoFileName;//视频文件命名
    public int bRecordGPS; //录像GPS数据
    public int[] iReserved;
}
