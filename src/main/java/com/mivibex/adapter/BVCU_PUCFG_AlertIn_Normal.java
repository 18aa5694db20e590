/*
 * Normal alarm input settings: an interval value and a type flag.
 */
package com.mivibex.adapter;

/* 普通报警 */
public class BVCU_PUCFG_AlertIn_Normal{
	
	

	 public int		iInterval;
	public int		bType;
}
