package com.mivibex.libbvface.entity;

/**
 * 离线添加的人员图片（local_add_person_image_info表），联网后上报到url
 */
public class LocalAddPersonImageInfo
{
    private long id;            // 行ID
    private String uid;         // 记录唯一ID
    private String url;         // 上报地址
    private String paramJson;   // 请求参数JSON
    private long saveTime = System.currentTimeMillis();    // 保存时间，毫秒
    private boolean uploaded;   // 是否已上报
    private String reserve;     // 保留

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getParamJson()
    {
        return paramJson;
    }

    public void setParamJson(String paramJson)
    {
        this.paramJson = paramJson;
    }

    public long getSaveTime()
    {
        return saveTime;
    }

    public void setSaveTime(long saveTime)
    {
        this.saveTime = saveTime;
    }

    public boolean isUploaded()
    {
        return uploaded;
    }

    public void setUploaded(boolean uploaded)
    {
        this.uploaded = uploaded;
    }

    public String getReserve()
    {
        return reserve;
    }

    public void setReserve(String reserve)
    {
        this.reserve = reserve;
    }
}
