package com.mivibex.libbvface.entity;

import java.util.List;

/**
 * 本地人脸比中报警，以JSON保存在face_alarm_record表并传给本地报警页面
 */
public class LocalFaceAlarmEntity
{
    private String alarmType = "Face";          // 报警类型
    private String deviceId;                    // 设备ID
    private double similar;                     // 比对分数
    private String desc;                        // 描述：名称 标签...
    private List<FaceDataRecord> dataRecordList;    // 报警图片

    public String getAlarmType()
    {
        return alarmType;
    }

    public void setAlarmType(String alarmType)
    {
        this.alarmType = alarmType;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public double getSimilar()
    {
        return similar;
    }

    public void setSimilar(double similar)
    {
        this.similar = similar;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public List<FaceDataRecord> getDataRecordList()
    {
        return dataRecordList;
    }

    public void setDataRecordList(List<FaceDataRecord> dataRecordList)
    {
        this.dataRecordList = dataRecordList;
    }
}
