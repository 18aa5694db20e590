/*
 * A cruise route: its ID, name and array of cruise points.
 */
package com.mivibex.adapter;

public class BVCU_PUCFG_Cruise{
		public int		iID;            /* 巡航ID */
		public String  szName;         /* 巡航名称 */
public BVCU_PUCFG_CruisePoint stPoints[];  /* 巡航点数组 */
}
