/*
 * Alarm input configuration with sub-settings for normal, temperature and voltage alarms; the
 * constructor sets the type code to 3.
 */
package com.mivibex.adapter;

/* 报警输入配置 */
public class BVCU_PUCFG_AlertIn{

	public int		iID;
	public int		bEnable;
	public int  iAlertInType;//BVCU_ALERTINTYPE
	public String  szName;
	public BVCU_PUCFG_AlertIn_Normal 	 stNormal;
	public BVCU_PUCFG_AlertIn_Temperature stTemperature;
	public BVCU_PUCFG_AlertIn_Voltage   stVoltage;


	public BVCU_PUCFG_AlertIn()
	{
	    iAlertInType  =   3; /* 普通报警 */
	}

}
