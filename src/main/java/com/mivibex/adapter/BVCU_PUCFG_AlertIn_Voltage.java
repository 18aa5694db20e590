package com.mivibex.adapter;

/* 电压报警 */
public class BVCU_PUCFG_AlertIn_Voltage{
	
	

	public int		bEnable;							/* 是否使能 */
	/**
	 * The alarm range runs from iMinVoltage to iMaxVoltage.
	 */
	public int		iMaxVoltage;						/* 最大值 */
	public int		iMinVoltage;						/* 最小值 */
	public int		iCurVoltage;						/* 当前值 */
	public int		iDelay;								/* 延时时间 */
}
