package com.mivibex.adapter;

/**
 * Each Min/Max pair bounds its current value: iGain, iShutter and iIris.
 */
public class BVCU_PUCFG_ImageExposure {
    public int iMode; //曝光模式
    public int iMinShutter; //最小快门
    public int iMaxShutter; //最大快门
    public int iMinIris; //最小光圈
    public int iMaxIris; //最大光圈
    public int iMinGain; //最小增益
    public int iMaxGain; //最大增益
    public int iGain; //当前增益
    public int iShutter;	       	//快门
    public int iIris; //光圈
    public int iAntiFlickerFreq; //曝光频率
    public int iAllowReduceFrame; //是否允许降帧
}
