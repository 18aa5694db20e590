package com.mivibex.libbvface.entity;

/**
 * HTTP 请求 添加人员人脸图像 的 Result
 */
public class PostAddUserImageEntity
{
    /**
     * Names keep the result's exact key spelling, capitals included.
     */
    public String PersonID;
    public String ImageID;
}
