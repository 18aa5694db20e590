package com.mivibex.adapter;

/***
 * 描述:录像文件信息结构
 */
public class BVDB_StorageFileInfo {
    public String szPUNAME;                 /*监控点名称*/
	public String szPUID;                   /*监控点编号*/
	public int iEncoderType;	            /*编码类型*/
	public int iFileType;					/*存储文件类型（手动、定时等）*/
	public int iResolutionWidth;			/*分辨率*/
	public int iResolutionHeight;
	public int iFileDuration;    /*时长*/
	public int iFileEncryption;			/*加密方式, 0 - 不加密, 1 - HiIK, 2 - BCL*/
	public int iFileStatus;				/*文件状态, 0 - 禁用(可使用), 1 - 启用(需要使用)*/
	public int iUpLoadStatus;			/*文件上传状态, 0 - 上传中, 1 - 可用, 2 - 无效, 3 - 扩展*/
	/**
	 * Times are kept as strings and not parsed here. Duration comes from iFileDuration, not from
	 * their difference.
	 */
	public String  szBeginTime;		/*文件起始时间*/
	public String  szEndTime;			/*文件结束时间*/
	public String  szFileName;			/*文件名*/
	public String  szFilePath;			/*文件路径*/
	public int iRecordType;	            /*录像类型：手动 、 计划 */
	public int iChannelIndex;           /*通道索引*/
	public String szUploadedIP;         /*上传到的服务器IP*/
	/**
	 * Stored as ints, with no unit or scale stated here.
	 */
	public int Longitude;               /*经度*/
	public int Latitude;                /*纬度*/
	public String szTriggerID;			/*服务器的唯一ID（UUID格式），用于作为告警信息的唯一标签，对应告警信息录像的文件标签。告警状态和新增录像时，均有有效的ID字段	*/
	public String szDesc1;				/*备用描述信息1，动态业务扩展*/
	public String szDesc2;              /*备用描述信息2*/
	/**
	 * These booleans are separate from iFileEncryption and iFileStatus; nothing here keeps them in
	 * step.
	 */
	public boolean bFileSecrecy;		/*是否加密*/
	public boolean bFileMark;			/*是否加水印*/
}
