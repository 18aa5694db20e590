package com.mivibex.libbvface.entity;

/**
 * 标签信息（labels表），withUID为人员/车辆与标签关联表的记录ID
 */
public class LabelInfo
{
    private String withUID;     // 关联记录ID
    private String labelUID;    // 标签ID
    private String name;        // 标签名称
    private String info;        // 标签描述

    public String getWithUID()
    {
        return withUID;
    }

    public void setWithUID(String withUID)
    {
        this.withUID = withUID;
    }

    public String getLabelUID()
    {
        return labelUID;
    }

    public void setLabelUID(String labelUID)
    {
        this.labelUID = labelUID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }
}
