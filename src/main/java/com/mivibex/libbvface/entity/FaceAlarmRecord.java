/*
 * Holds one face alarm, which comes either from the remote server or from the local matching
 * engine. source says which; remoteEntity or localEntity carries the matching payload, but nothing
 * here keeps the two in step. A new record defaults to SOURCE_REMOTE and gets the current epoch
 * milliseconds as createTime. dataRecordList lists the image files tied to the alarm.
 */
package com.mivibex.libbvface.entity;

import java.util.List;

/**
 * 人脸抓拍/人脸比中记录
 * 此表用于记录人脸比中的报警记录，记录可来自远程服务器，
 * 也可是人脸比中引擎本地的识别记录
 */
public class FaceAlarmRecord
{
    /**
     * 来自于远程服务器
     */
    public static final int SOURCE_REMOTE = 0;
    /**
     * 来自于本地比中识别
     */

    public static final int SOURCE_LOCAL = 1;

    /**
     * 唯一标识
     */
    private String alarmUid;
    /**
     * 此记录的来源
     * value: @see {@link FaceAlarmRecord#SOURCE_LOCAL},
     * {@link FaceAlarmRecord#SOURCE_REMOTE}
     */
    private int source = SOURCE_REMOTE;
    /**
     * 创建此记录的时间，单位毫秒数，以GMT+0开始
     */
    private long createTime = System.currentTimeMillis();
    /**
     * 远程记录的报警实体，如果来自服务器
     */
    private WebSocketAlarmEntity remoteEntity;
    /**
     * 本地报警实体，如果来自本地
     */
    private LocalFaceAlarmEntity localEntity;
    /**
     * 此报警记录所对应的图片数据
     */
    private List<FaceDataRecord> dataRecordList;

    /**
     * The accessors are plain field reads and writes with no checks.
     */
    public String getAlarmUid()
    {
        return alarmUid;
    }

    public void setAlarmUid(String alarmUid)
    {
        this.alarmUid = alarmUid;
    }

    public int getSource()
    {
        return source;
    }

    /**
     * Any int is accepted here, not only SOURCE_REMOTE or SOURCE_LOCAL.
     */
    public void setSource(int source)
    {
        this.source = source;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public WebSocketAlarmEntity getRemoteEntity()
    {
        return remoteEntity;
    }

    public void setRemoteEntity(WebSocketAlarmEntity remoteEntity)
    {
        this.remoteEntity = remoteEntity;
    }

    public LocalFaceAlarmEntity getLocalEntity()
    {
        return localEntity;
    }

    public void setLocalEntity(LocalFaceAlarmEntity localEntity)
    {
        this.localEntity = localEntity;
    }

    /**
     * Returns the stored list itself, which is null until set.
     */
    public List<FaceDataRecord> getDataRecordList()
    {
        return dataRecordList;
    }

    public void setDataRecordList(List<FaceDataRecord> dataRecordList)
    {
        this.dataRecordList = dataRecordList;
    }
}
