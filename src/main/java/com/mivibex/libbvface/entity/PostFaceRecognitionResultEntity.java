package com.mivibex.libbvface.entity;

import java.util.ArrayList;

/**
 * HTTP 人脸比中结果 的 Result
 */
public class PostFaceRecognitionResultEntity
{
    /**
     * Boxed types let any field stay null when its value is unknown.
     */
    public Long shot_time;                // 抓拍时间戳
    public String device_id;              // 设备ID
    public String device_name;      //String 设备名称
    public Double shot_place_longitude;   // 经度
    public Double shot_place_latitude;    // 纬度
    public Double shot_place_height; //          高度
    public Double shot_place_speed;         // 速度
    public String shot_place_full_address; //       String 完整地址
    public String image_data;                 //      base64编码的融合(原始)图片
    public Integer event_category;                 //     int 事件分类（ES_Other=0、ES_People=1、ES_Vehicle=2、ES_Object=3、ETS_All=255）
    public Integer info_kind;              //       int 信息种类（EIK_Image=0、EIK_Video=1、EIK_Voice=2、EIK_Audio=3、EIK_Other=4、EIK_All=255）
    public ArrayList<SubImageInfo> sub_image_list;                //      Array(SubImageInfo)
    public String collector_id_number;  //   String 采集人证件号码
    public String collector_id_type;    //   String  采集人证件类型
    public String collector_name;

    /**
     * Static nested, so it can be built without an outer instance.
     */
    public static class SubImageInfo
    {
        public String person_uid; //       String 人员唯一ID
        public String person_name;    //     String 人员名称
        /**
         * Scale is 0 to 255, not a percentage: 204 is 80% of the maximum.
         */
        public Integer similar;    //     相似性,0~255范围分值
        public String person_sub_image_uid; // String  缩略图唯一标识
        public String sub_image_data; //   base64编码的缩略图
    }
}
