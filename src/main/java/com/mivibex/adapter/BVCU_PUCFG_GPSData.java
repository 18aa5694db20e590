/*
 * Holds one position fix with its heading, speed, height and satellite data, as raw device
 * integers. No field is converted or range-checked here, so the scaling and hemisphere flags
 * described beside the fields must be applied by the reader.
 */
package com.mivibex.adapter;

import java.io.Serializable;

public class  BVCU_PUCFG_GPSData implements Serializable
{
    public String pPUID;
    public int bOrientationState;	//朝向标志，0:南纬；1:北纬
    public int iLatitude;			//0-74400000：北纬，75600000-149899000：南纬，经纬度以度为单位乘以600000的一个整数值，单位0.00001度
    public int bAntennaState;		//东西经标志，0:西经；1:东经
    public int iLongitude;			//经度，以度为单位的纬度值乘以600000得到的整数，最大经度为180*600000 ＝ 108000000
    public int iAngle;				//角度，行车的真实角度乘以10，即实际值的小数点右移一位
    public int iSpeed;				//速度，百米每小时
    public int iHeight;				//高度，百米
    public int iStarCount;			//卫星数
    public BVCU_WallTime stTime;	//当前时间（字段含义参见BVCU_WallTime）
    /**
     * This is a long in milliseconds, not a timestamp; it has to be added to the wall time to get
     * local time.
     */
    public long lLocalTime;         //设备本地时间与UTC时间的时差, 单位ms
    public int iSatelliteSignal;    //卫星信号强度
}
