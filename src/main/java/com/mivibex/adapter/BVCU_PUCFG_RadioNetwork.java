package com.mivibex.adapter;

public class BVCU_PUCFG_RadioNetwork {
    public int bEnable;		//使能标志，0表示未允许，1表示允许
    public int bOnline;		// 在线标志，0表示不在线，1表示在线

    public String szModuleName;			// 模块名
    public String szIMEI_MEID;			//IMEI或者MEID
    public String szICCID;				//ICCID
    public int[] iTypeAll;		//类型列表（TD、FDD）
    /**
     * Index into iTypeAll.
     */
    public int iTypeIndex;		//类型索引
    public int[] iSignalLevel;

    public  String szAccessNum;
    public  String szCardNum;
    public  String szAPN;
    public  String szUserName;
    public  String szPassword;

    public int iOnlineTime;     		//在线时间（分钟）
    /**
     * Speeds are in bits per second and traffic is in bytes, so divide speed by 8 to compare them.
     */
    public int iSpeedUpload;     		//上传速度(bits per second)
    public int iSpeedDownload;     		// 下载速度(bits per second)

    /**
     * These byte counters are int, so they top out at 2147483647, about 2 GiB.
     */
    public int iTrafficUpload;     		// 上传流量(byte), 界面显示M/G
    public int iTrafficDownload;     	// 下载流量(byte)
    public  BVCU_WallTime stLastTime;		//上次使用时间

    public int iMonthDay;  				//月流量结算日
    public int iTrafficLastTime;  		// 上一个月流量

    public int iTrafficYear;     		// 年流量
    public int iTrafficMonth;     		// 这个月已使用流量
    public int iTrafficDay;     		// 今天已使用流量

    public int bRebootAfterDialingFatalErr;     	// 遭遇拨号出错后重启模块
}
