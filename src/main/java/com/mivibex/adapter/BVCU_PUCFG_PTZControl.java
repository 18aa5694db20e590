package com.mivibex.adapter;

public class BVCU_PUCFG_PTZControl {
    public int iPTZCommand; //控制
    public int bStop; //移动或停止
    public int iParam1; //水平方向速度
    public int iParam2Int; //垂直方向速度
    /**
     * Same meaning as iParam2Int, but typed as Object.
     */
    public Object iParam2; //垂直方向速度
    public int iParam3; //变焦速度
}
