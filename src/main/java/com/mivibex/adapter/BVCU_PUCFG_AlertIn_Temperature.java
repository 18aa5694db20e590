package com.mivibex.adapter;

/* 温度报警 */
public class BVCU_PUCFG_AlertIn_Temperature{
	
	

	public int		bEnable;							/* 是否使能 */
	/**
	 * With a minimum of 0 and a maximum of 60, a current value of 65 lies outside the range.
	 */
	public int		iMaxTemperature;					/* 最大值 */
	public int		iMinTemperature;					/* 最小值 */
	public int		iCurTemperature;					/* 当前值 */
	public int		iDelay;								/* 延时时间 */
}
