package com.mivibex.adapter;

public class BVCU_IM_Msgs{
		/**
		 * Number of valid entries; read im_Msg only up to this count.
		 */
		public int		    iCount;  	        /* 个数*/
	public BVCU_IM_Msg[]		im_Msg;           /* 消息数组 // 最大 BVCU_MEMBERS*/
}
