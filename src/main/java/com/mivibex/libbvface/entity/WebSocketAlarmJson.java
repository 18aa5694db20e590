package com.mivibex.libbvface.entity;

/**
 * WebSocket 返回的 alarm 的 json 结构体
 */
public class WebSocketAlarmJson
{
    /**
     * person_uid
     */
    public String uid;
    /**
     * 人员信息
     */
    public Person person;
    /**
     * 人脸信息
     */
    public ImageInfo sub_image;
    /**
     * 人脸信息
     */
    public ImageInfo person_sub_image;

    /**
     * Boxed, so it is null when the message has no similarity. Both image fields share the
     * ImageInfo shape.
     */
    public Integer similar;

    /**
     * 人员信息
     */
    public static class Person{
        /**
         * 同 {@link WebSocketAlarmJson#uid}
         */
        public String uid;

        /**
         * Person.uid is the same value as the outer uid.
         */
        public String name;
    }
    /**
     * 人脸信息
     */
    public static class ImageInfo{
        /**
         * 此图片的uid
         */
        public String uid;
        /**
         * base64 编码图片数据
         */
        public String data;
    }
}
