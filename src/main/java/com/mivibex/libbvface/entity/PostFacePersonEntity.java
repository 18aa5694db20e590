package com.mivibex.libbvface.entity;

import java.util.ArrayList;

/**
 * HTTP 请求 创建用户
 */
public class PostFacePersonEntity
{
    /**
     * 人员名称
     */
    public String name;
    /**
     * 证件号码
     */
    public String id_number;
    /**
     * 证件类型
     */
    public String id_type;
    /**
     * 邮箱
     */
    public String email;

    /**
     * 人员手机号
     */
    public String phone;

    /**
     * qq号
     */
    public String qq;
    /**
     * 人员地址
     */
    public String address;

    /**
     * 人员户籍地址
     */
    public String household_register_address;

    /**
     * 人员性别，0=未知，1=男，2=女
     */
    public Integer gender_code;

    /**
     * 人员自定义信息
     */
    public String info;
    /**
     * 标签
     */
    public ArrayList<String> label_uid_list;

    /**
     * 所属组id
     */
    public String group_id;
    /**
     * 图片base64字符串list
     */
    public ArrayList<String> image_list;
}
