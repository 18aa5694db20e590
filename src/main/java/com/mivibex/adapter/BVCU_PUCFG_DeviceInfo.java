package com.mivibex.adapter;

/* 设备信息 */
public class BVCU_PUCFG_DeviceInfo{
	public String  szID;	       //数字64
	public String  szName;		 //名称
	public String  szBluetoothAddr; //蓝牙地址
	public String	szManufacturer;  //生产商
	public String	szProductName;    //产品名称
	public String	szHardwareVersion;   //硬件版本
	public String	szSoftwareVersion;  //软件版本
    public int		iPUType;
	/**
	 * Total number of channels; the per-kind counts below break the hardware down by type.
	 */
	public int 	iChannelCount;                 //通道数目
	public int 	iVideoInCount;                 //视频输入通道数目
	public int 	iAudioInCount ;                 //音频输入通道数目
	public int 	iAudioOutCount;                 //音频输出输出
	public int 	iPTZCount     ;                 //转台数目
	public int 	iAlertInCount ;                 //报警输入数目
	public int 	iAlertOutCount;                 //报警输出数目
	public int 	iGPSCount     ;                 //GPS数量
	public int 	iStorageCount ;                 //存储器数量
	public int 	iWIFICount    ;                 //WIFI数量
	public int 	iSerialPortCount;              //串口数量
	public int 	iRadioCount	  ;             //电台数量
	public int 	iCruiseCount    ;             //支持巡航数量
	public int 	iPresetCount	 ;               //预置位数量
	public int 	iAlarmLinkActionCount ;               //报警联动数量
	public int 	iLanguageIndex;                 //语言索引
    /**
     * iLanguageIndex picks from this list; for example, index 0 is the first entry.
     */
    public int[] iLanguage; 	            //支持的语言列表
	public int 	bSupportSMS;              	//是否支持短信报警

	/**
	 * An int cannot hold fractions of a degree, so coordinates must be stored scaled.
	 */
	public int iLatitude;                   //纬度

	public int iLongitude;                  //经度

	/**
	 * Prints only the ID, name and Bluetooth address; a null field prints as "null".
	 */
	@Override
	public String toString()
	{
		return "szID ="+szID + ",szName = " + szName + "szBluetoothAddr = " + szBluetoothAddr;
	}
}
