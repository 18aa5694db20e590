package com.mivibex.libbvface.entity;

import android.graphics.Rect;

/**
 * 预览画面上要绘制的一个框：位置已换算到画布坐标
 * type: 0 人脸, 1 车牌, 3 移动侦测（见FaceRectView.Type_*）
 */
public class DrawInfo
{
    private Rect rect;
    private int type;
    private String name;

    public DrawInfo(Rect rect, int type)
    {
        this.rect = rect;
        this.type = type;
    }

    public Rect getRect()
    {
        return rect;
    }

    public void setRect(Rect rect)
    {
        this.rect = rect;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
