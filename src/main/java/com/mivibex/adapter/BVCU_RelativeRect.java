package com.mivibex.adapter;

/*
[Comment]
    相对位置
[Description]
    相对于显示窗口左上角的位置，用相对比例值表示，即：理论上均在0-1之间。
    
[Define]
    typedef struct tagBVCU_RelativeRect
    {
    public:
        float   fLeft;   //显示起点横坐标
        float   fTop;    //显示起点纵坐标
        float   fWidth;  //显示区域宽度
        float   fHeight; //显示区域高度
               
    }BVCU_RelativeRect;

    
[Note]
    1. 相对值用浮点数表示，因此可表示更精细的比例，判断时可带有一定的容忍误差。
    2. 在窗口布局发生变化时，如果需要应该同时更新这个值。
*/

public class BVCU_RelativeRect {
	/**
	 * All four values are fractions of the window size, measured from its top-left corner,
	 * normally 0 to 1. Compare them with a tolerance.
	 */
	public float fLeft;
	public float fTop;
	public float fWidth;
	public float fHeight;
}
