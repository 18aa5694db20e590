package com.mivibex.adapter;

/**
 * iAngle is a step count, not degrees: 2 means a 180 degree turn.
 */
public class BVCU_Display_Param {
    public int iDisplayMode;                    // 取值：1=使用硬件局部解码；其它=默认，即使用原方式窗口渲染;
    public int fMulZoom;                        // 数字局部缩放的倍数
    public int iAngle;                               //取值：0=顺时针旋转0度; 1=90度; 2=180度; 3=270度; 如果要取消旋转，重新发送参数设为0角度
}
