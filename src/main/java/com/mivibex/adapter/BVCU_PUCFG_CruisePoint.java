package com.mivibex.adapter;

/* 巡航点信息 */
public class BVCU_PUCFG_CruisePoint{
		/**
		 * short holds only -32768 to 32767, narrower than the int used for iDuration.
		 */
		public short	iPreset;           /* 预置位索引 */
		public int		iDuration;         /* 持续时间, 单位秒 */
		public short	iSpeed;            /* 速度 */
}
