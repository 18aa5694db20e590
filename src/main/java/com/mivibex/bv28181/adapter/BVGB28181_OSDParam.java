package com.mivibex.bv28181.adapter;

public class BVGB28181_OSDParam
{	
	/**
	 * 0 in width, timeX or timeY means not set, so 0 cannot select the first pixel.
	 */
	public int width; 		// 文字叠加宽度(可选)（ 像素，0默认无设置）
	public int textEnable; 	// 文字叠加使能(可选)，0-关闭，1-开启
	public int timeEnable; 	// 时间叠加使能(可选)，0-关闭，1-开启
	public int timeType; 	// 时间类型(可选)，0-24 小时，1-12小时，2-按 BASE_TIME 补齐
	public int timeX; 		// 时间叠加X坐标(可选)（像素，0默认无设置）
	public int timeY; 		// 时间叠加Y坐标(可选)（像素，0默认无设置）
	/**
	 * sumNum and length are separate counts, and neither is tied to list.length here.
	 */
	public BVGB28181_Text []list;
	public int sumNum;	//视频EPG叠加内容总数
	public int length;		//视频OSD叠加内容数目
};
