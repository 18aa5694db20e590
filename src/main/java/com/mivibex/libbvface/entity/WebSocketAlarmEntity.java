/*
 * A pushed alarm message. Top-level ids and name sit beside labels (priority, supplier, type) and
 * annotations (summary, details, timestamp, body, content type and source device). resources holds
 * lists of raw, image and video Resource entries. The nested classes are static, so each can be
 * created on its own. Boxed Long and Double fields stay null when absent instead of reading as
 * zero.
 */
package com.mivibex.libbvface.entity;

import java.util.List;

public class WebSocketAlarmEntity
{
    public String extra;
    /**
     * 报警记录ID
     */
    public String uid;
    public String name;
    /**
     * 推送alarm的组ID
     */
    public String groupId;
    /**
     * 报警标签
     */
    public Labels labels;
    public Annotations annotations;
    public Resources resources;

    public static class Labels
    {
        /**
         * 报警优先级：P0，P1...
         */
        public String priority;
        /**
         * 供应商
         */
        public String supplier;
        /**
         * 报警类型
         */
        public String type;
    }

    public static class Annotations
    {
        /**
         * 判别结果
         */
        public String summary;
        public String details;
        /**
         * 报警触发时间戳
         */
        public Long timestamp;
        /**
         * 报警信息body
         */
        public String body;
        /**
         * 报警触发时抓拍媒体类型
         */
        public String contentType;
        /**
         * 报警设备信息
         */
        public Source source;
    }

    public static class Source
    {
        public GPS gps;
        public String name;
        public String id;
        public String uri;
        public String address;
        public String apptype;
        public String ip;
        public String user;
    }
    
    /**
     * lat and lng are boxed Double, so a missing coordinate is null rather than 0.0.
     */
    public static class GPS
    {
        public Double lat;
        public Double lng;
    }
    
    
    /**
     * Any of the three lists may be null when the message leaves it out.
     */
    public static class Resources
    {
        public List<Resource> raws;
        /**
         * 图片 Resource 列表
         */
        public List<Resource> images;
        /**
         * 视频列表
         */
        public List<Resource> videos;
    }

    /**
     * A resource can carry a link key, inline base64 data and an attachment id side by side.
     */
    public static class Resource
    {
        /**
         * 资源链接地址
         */
        public String key;
        /**
         * image 的base64编码
         */
        public String data;
        /**
         * 附件ID
         */
        public String fileId;
    }
}
