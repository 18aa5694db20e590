package com.mivibex.bean;

/**
 * An unset iEncoderType stays 0, so ENCODER_TYPE_H264 is what an untouched instance carries.
 */
public class BVRtspServer_VideoEncode
{
	//编码方式
	public int iEncoderType;				                    //视频编码方式

	//分辨率
	public int iHeight; 							//视频图像高度
	public int iWidth;												//视频图像宽度

	//码率
	public int iBitrate;												//视频编码码率

	//帧率25 30 60等
	public int iFramerate;  												//视频帧率

	public int iColorFormat;											//编码前数据类型

	public int iYUVConvert;											//RGB转YUV方式

	//编码方式
	public static final int ENCODER_TYPE_H264 = 0;
	public static final int ENCODER_TYPE_H265 = 1;
}
