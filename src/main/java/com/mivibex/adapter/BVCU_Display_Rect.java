/*
 * Left, top, right and bottom edges of a render area, each given on a 0 to 10000 scale.
 */
package com.mivibex.adapter;

public class BVCU_Display_Rect {

    public int iLeft;                              // 渲染区域左坐标：0~10000
    public int iTop;                               // 渲染区域上坐标：0~10000
    public int iRight;                               // 渲染区域右坐标：0~10000
    public int iBottom;                              // 渲染区域下坐标：0~10000

}
