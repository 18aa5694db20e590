package com.mivibex.adapter;

public class BVCU_IM_AV_CALL{
		public String szCallID;    /* 呼叫ID */
		public int		iState;     /* 状态, BVCU_IMAVCALL = 1,终端主叫_calling 2,   终端主叫_Ringing 3, 通道主叫_Established 4 */
		public String szApplyerUserID;  /* 呼叫请求者用户ID */
		/**
		 * Call length in seconds; for example, 125 means two minutes and five seconds.
		 */
		public int		iDuration;  /* 通话时长(秒） */
}
