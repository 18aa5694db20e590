package com.mivibex.adapter;

/*
[Comment]
    码流控制方式

[Description]
    用于指定通道的码流控制模式,该值应该用在接口规定的地方，使用BVCU_RATECONTROL前缀。
    
[Define]
    typedef int BVCU_RATECONTROL;
    
    enum
    {
        //无效的，默认值。
        BVCU_RATECONTROL_INVALID  = -1;
        
        //固定码率。
        BVCU_RATECONTROL_CBR = 0;
        
        //可变码率，调节视频宏块的质量等级Quantizer 。不支持CVBR的设备，按CBR处理。
        BVCU_RATECONTROL_VBR = 1;
        
        //质量优先可变码率，调节视频宏块的质量等级Quantizer，同时限制了上限值，
        //默认的上限值为码率的1.5倍。不支持CVBR的设备，按CBR处理。
        BVCU_RATECONTROL_CVBR = 2;
    };

[See]
*/

public class BVCU_RATECONTROL {
	/**
	 * -1 marks an unset value, so 0 (CBR) is a real choice. Devices without CVBR support handle
	 * VBR and CVBR as CBR.
	 */
	public static int BVCU_RATECONTROL_INVALID = -1;
	public static int BVCU_RATECONTROL_CBR = 0;
	public static int BVCU_RATECONTROL_VBR = 1;
	public static int BVCU_RATECONTROL_CVBR = 2;
}
