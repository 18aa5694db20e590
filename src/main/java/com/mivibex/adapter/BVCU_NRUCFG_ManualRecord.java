package com.mivibex.adapter;

public class BVCU_NRUCFG_ManualRecord{
		public String  szID;    /* 录像命令发起者ID */
		public int		iChannelIndex; /* 通道索引 */
		public int		bStart;       /* 是否启动 */
		/**
		 * Takes BVCU_MediaDir bit flags; for example, 1|4 = 5 combines video send and audio send.
		 */
		public int		iMediaDir;    /* 媒体流方向 */
		public int		iLength;      /* 时长 */
}
