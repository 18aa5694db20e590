package com.mivibex.libbvface.entity;

import java.util.ArrayList;

/**
 * 车牌识别上传
 */
public class PostVehicleRecognitionResultEntity
{
    /**
     * Same envelope as the face upload result. Only SubImageInfo differs, holding plate data
     * instead of a person.
     */
    public Long shot_time;                // 抓拍时间戳
    public String device_id;              // 设备ID
    public String device_name;            // 设备名称
    public Double shot_place_longitude;   // 经度
    public Double shot_place_latitude;    // 纬度
    public Double shot_place_height;      // 高度
    public Double shot_place_speed;       // 速度
    public String shot_place_full_address; // 完整地址
    public String image_data;             // base64编码的融合(原始)图片
    public Integer event_category;        // 事件分类
    public Integer info_kind;             // 信息种类
    public ArrayList<SubImageInfo> sub_image_list; // 子事件列表
    public String collector_id_number;    // 采集人证件号码
    public String collector_id_type;      // 采集人证件类型
    public String collector_name;         // 采集人姓名


    /**
     * Static nested, so it can be built without an outer instance.
     */
    public static class SubImageInfo
    {
        /**
         * Character reliability is text, while plate and brand reliability are Integer and may be
         * null.
         */
        public String plate_char_reliability; // String 车牌可靠度
        public String plate_number;           // String 车牌号码
        public Integer plate_reliability;     // int 车牌可信度
        public Integer brand_reliability;     // int 车标可信度
        public String vehicle_brand;          // String 车标
        public String sub_image_data;    // base64编码的缩略图
    }
}
