/*
 * Holds one encoder setting as plain public fields with no behaviour. Most choices come as a list
 * of options plus an int index that selects the current one, such as the video codecs, image sizes
 * and audio codecs. The int fields starting with b act as 0/1 flags. Callers fill and read the
 * fields directly.
 */
package com.mivibex.adapter;

public class BVCU_PUCFG_EncoderParam {
    public int bVideoEnable;							//是否启用视频设置
    public int bAudioEnable;							//是否启用音频设置

    public int iVideoCodecIndex;						//当前编码格式索引(VideoCodecTypeAll中的索引)
    public int iVideoCodecAll[];						//所有编码格式
    public BVCU_PUCFG_EncodeRectParam stEncodeRect;		//所有编码图像分辨率

    public BVCU_ImageSize[] iImageSizeAll;				//所有Image分辨率
    public int iImageSizeIndex;							//当前Image分辨率索引(ImageSizeAll中的索引)

    public int	iRateControl;							//当前码率控制方式
    public int[] iRateControlAll;						//所有码率控制方式
    /**
     * There is one minimum per resolution but only one maximum, so the minimum to check depends on
     * the chosen image size.
     */
    public int[] iKbpsLimitMin;							//每档分辨率对应的最小限制KBps
    public int	iKbpsLimitMax;							//最大限制KBps
    public int	iKbpsLimitCurrent;						//当前限制KBps
	public int	iKbpsCustom;							//KBps自定义值

    public int	iImageQuality;							//图像质量

    public BVCU_DayTimeSlice stTime;					//时间
    public int[] iReserved2;

    /**
     * This is a compile-time constant shared by every instance, and no array in this class is
     * sized from it.
     */
    static public final int BVCU_VIDEO_QUALITY_COUNT = 	6;
    public int 	iFramesPerSec;							//当前时间段的编码帧率
    public int  iKeyFrameInterval; 						//当前时间段的关键帧帧间隔
    /**
     * Unlike the video codecs, which are int codes, each audio option is a full parameter object.
     */
    public BVCU_PUCFG_AudioEncoderParam[] iAudioCodecAll;//所有音频格式
    public int  iAudioCodecIndex;						//音频格式索引(AudioCodecTypeAll中的索引)
    public int	iOverlay;								//叠加
}
