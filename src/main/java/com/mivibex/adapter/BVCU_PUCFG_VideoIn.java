package com.mivibex.adapter;

/**
 * Per-input video settings: format, OSD text, time, name and GPS placement, masking and detection.
 */
public class BVCU_PUCFG_VideoIn {
    public BVCU_VideoFormat[] 	stVideoFormat;		// 视频格式设置，格式参见 BVCU_VideoFormat 定义
    /**
     * Index into stVideoFormat.
     */
    public int iVideoFormatIndex;     		// 视频格式索引
    public String szOSDTitle;			// 标题
    public int iOSDTitleFontSize;			// 标题字号
    public BVCU_ImagePos stOSDTitlePos; 	// 标题坐标
    public int cOSDTimeSplitChar;    		// 时间分隔符（取值为ANSI码，如'/':0x002F 无分隔符：0）
    public int cOSDTime;              	//时间格式（0：24小时时间，1：12小时时间）
    /**
     * Each entry can carry its own time slice through stTime.
     */
    public BVCU_PUCFG_VideoColorCtl[] 	stVCC;				// 图像参数，参见结构定义 BVCU_PUCFG_VideoColorCtl
    public int iOSDTimeFontSize;			// 时间字号
    public BVCU_ImagePos stOSDTimePos; 	// 时间坐标
    public String szOSDIcon;			// 图标文件名
    public int iOSDIcon;       			// 图标标志
    public int iOSDNameFontSize;			// 名称字号
    public BVCU_ImagePos stOSDNamePos; 	// 名称坐标
    public int iOSDGPSFontSize;			// GPS字号
    public BVCU_ImagePos stOSDGPSPos; 	// GPS坐标

    public BVCU_PUCFG_VideoShelter stShelter;		// 视频遮挡参数
    public BVCU_PUCFG_VideoOcclusionDetect  stOcclusion;		// 遮挡检测参数
    public BVCU_PUCFG_MotionDetect  stMD;		// 动态检测参数
    public BVCU_PUCFG_ChannelDevConnectCfg stChannelDevConnectCfg;
}
