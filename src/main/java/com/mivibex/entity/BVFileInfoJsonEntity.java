package com.mivibex.entity;

//bv视频信息回传
public class BVFileInfoJsonEntity {
    public String id;//BV文件唯一id
    public int channel;//区分主流子流
    /**
     * starttime and endtime read 0, and lng and lat 0.0, when not set.
     */
    public long starttime;//开始时间
    public long endtime;//结束时间
    public String desc1;// 文件说明
    public String desc2;// 自定义规则
    public String filetype;// (取值：视频 or 音频 or 照片 or 压缩包)
    public boolean mark;//模型标记
    public double lng;//前端经度
    public double lat;//纬度
    public String fileid;//对应终端上传到服务端的文件id
    public String user;//用户名
}
