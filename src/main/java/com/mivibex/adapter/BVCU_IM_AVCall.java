package com.mivibex.adapter;

public class BVCU_IM_AVCall{
		public String szUser;            	/* 用户ID, 呼叫发起方*/
		public String szName;            	/* 用户名称, 呼叫发起方*/
		public String szID;              	/* 用户(设备）ID, 呼叫接收方*/
		public String szCallID;          	/* 呼叫ID*/
		public int		iChannelIndex;      /* 设备监视通道(数据/视频)* */
		/**
		 * Holds BVCU_MediaDir bit flags, so values combine; for example, 4|8 = 12 is talk only.
		 */
		public int		iStreamDir;         /* BVCU_MediaDir*/
		public int		iCode; 		       	/* BVCU_AVCallError*/
		public int		iReserved;
}
