package com.mivibex.libbvface.entity;

/**
 * 离线注册的人员（local_face_register_info表），联网后上报到url
 */
public class LocalFaceRegisterInfo
{
    private long id;                        // 行ID
    private String uid;                     // 记录唯一ID
    private String url;                     // 上报地址
    private PostFacePersonEntity entity;    // 注册请求内容
    private byte[] faceFeature;             // 人脸特征
    private long saveTime = System.currentTimeMillis();    // 保存时间，毫秒
    private boolean uploaded;               // 是否已上报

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

    public PostFacePersonEntity getEntity()
    {
        return entity;
    }

    public void setEntity(PostFacePersonEntity entity)
    {
        this.entity = entity;
    }

    public byte[] getFaceFeature()
    {
        return faceFeature;
    }

    public void setFaceFeature(byte[] faceFeature)
    {
        this.faceFeature = faceFeature;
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
}
