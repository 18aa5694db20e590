package com.mivibex.entity;

import java.util.List;

public class WorkOrderLog {
    public String userId; // 用户id
    public String puId; // 设备id
    public String content;// 日志内容
    /**
     * Boxed Integer, unlike the Long time in WorkOrderPostLog; either may be null.
     */
    public Integer time;// 日志时间
    public Double lat;// 纬度
    public Double lng;// 经度
    public String address;// 地址
    public List<String> images;// 图片附件
    public List<String> videos;// 视频附件
    public WorkOrderUser worker; // 用户信息
    public WorkOrderJobInfo jobInfo; // 工单信息
}
