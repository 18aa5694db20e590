/*
 * Instant message record: iType picks which payload field holds the content, such as GPS, file,
 * call, control or notify data, while plain text sits in szTextMsg.
 */
package com.mivibex.adapter;

public class BVCU_IM_Msg{
	public  static final int BVCU_IM_TYPE_UNKNOWN   =0;
	public  static final int BVCU_IM_TYPE_TEXT      =1;
	public  static final int BVCU_IM_TYPE_FACE      =2;
	public  static final int BVCU_IM_TYPE_GPS       =3;
	public  static final int BVCU_IM_TYPE_FILE      =4;
	public  static final int BVCU_IM_TYPE_PICTURE   =5;
	public  static final int BVCU_IM_TYPE_AUDIO     =6;
	public  static final int BVCU_IM_TYPE_VIDEO     =7;
	public  static final int BVCU_IM_TYPE_CONF_AUDIO=8;
	public  static final int BVCU_IM_TYPE_CALL_AUDIO=9;
	public  static final int BVCU_IM_TYPE_CALL_VIDEO=10;
	public  static final int BVCU_IM_TYPE_NOTIFY    =11;
	public  static final int BVCU_IM_TYPE_CTRL	    =12;
	/**
	 * Custom jumps to 31, so codes 13 to 30 are unassigned and type values are not one dense
	 * range.
	 */
	public  static final int BVCU_IM_TYPE_CUSTOM    =31;

		public long			iMsgID;     	/* 消息ID, 由服务器分配（唯一ID)*/
		public int		iType;		/* 消息类型*/
		public String  szTextMsg; 	/* 消息内容，文本* */
		public BVCU_PUCFG_GPSData stGPSData;    /* GPS数据，iType == BVCU_IM_TYPE_GPS有效* */
		public BVCU_IM_File stFile;         /* 文件信息，iType == BVCU_IM_TYPE_FILE有效	* */
		/**
		 * Filled for both call types, audio 9 and video 10.
		 */
		public BVCU_IM_AV_CALL stCall;            /* 呼叫信息，iType == BVCU_IM_TYPE_CALL_AUDIO/VIDEO有效	* */
		public BVCU_IM_IMCtrl stCtrl;            /* 控制命令，iType == BVCU_IM_TYPE_CTRL有效	* */
		public BVCU_IM_Notify stNotify;		/* 消息通知，iType == BVCU_IM_TYPE_NOTIFY有效	* */
		public BVCU_WallTime  stSendTime;       /* 消息发送时间, 由服务器分配*/
		public String  szSourceID;      	/* 源终端用户ID, 由服务器分配		* */
		public String  szTargetID;       	/* 目标终端ID		* */
		public int		iSourceIndex;      	/* 源业务信息，典型值如: APP-1* */
		public String  szJavaSourceName; 	/* 指定JAVA类作为回调* */
///////////////////////////////////////////////////////////////////////////////
	/*
	 * 以下字段为Java增加
	 */
	public String userId;//区分调度员和巡查员
	/**
	 * Prints only text, type, target and source; payload objects are left out, and a null field
	 * shows as the word null rather than throwing.
	 */
	@Override
	public String toString(){
		return "szTextMsg="+szTextMsg + ",iType="+iType +
         ",szTargetID="+szTargetID +
			",szSourceID="+szSourceID ;
	}

}
