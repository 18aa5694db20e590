/*
 * Settings for one overlay: whether it is on, its position, its scale, its render style and its
 * text.
 */
package com.mivibex.adapter;

public class BVPU_OSD_CONFIG_ITEM {

    public int iEnable; //  0- disable and 1- enable
    public int iPosX;  // POS_LEFT
    public int iPosY;  // POS_TOP
    public int iScaleX;
    public int iScaleY;
    public int iRenderStyle;
    public String szRenderText;
}
