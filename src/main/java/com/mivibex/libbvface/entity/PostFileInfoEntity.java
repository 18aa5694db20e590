package com.mivibex.libbvface.entity;

import java.util.List;

public class PostFileInfoEntity
{

    public String DeviceID;//设备id
    public String DeviceName;//设备名称(可选)
    public String CollectorIDType;//采集员证件类型(可选)
    public String CollectorIDNumber;//采集员证件号
    public String CollectorName;//采集员名称
    public long FileSize;//文件大小
    public String ShotTime;//抓拍时间 yyyy-MM-dd HH:mm:ss format
    public String ShotPlaceFullAddress;//抓拍地点
    /**
     * Primitive doubles default to 0, so an unset location is sent as 0,0 and can't be told apart
     * from a real one.
     */
    public double ShotPlaceLongitude;//抓拍地点经度
    public double ShotPlaceLatitude;//抓拍地点纬度
    public int EventSort;//事件分类
    public int InfoKind;//信息种类
    public int Width;//文件宽
    public int Height;//文件高
    public String FileType;//文件类型
    public String FileHash;//hash 算法 SHA256
    public String StoragePath;//存储路径
    public List<PostFileRecognitionInfoEntity> RecognitionList;//识别结果列表
    public List<PostFileMotorVehicleListEntity> MotorVehicleList;//机动车列表
    public List<PostFileSubInfoEntity> SubImageList;//子图像列表
}
