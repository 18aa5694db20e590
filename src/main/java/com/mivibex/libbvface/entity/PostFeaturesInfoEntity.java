/*
 * Paged request for the face feature list, with a filter that starts at a given key id.
 */
package com.mivibex.libbvface.entity;

/**
 * HTTP 请求 获取人脸特征列表
 */
public class PostFeaturesInfoEntity
{
    public int Page;
    public int PageSize;
    public PostFeaturesInfoFilter Filter;

    public class PostFeaturesInfoFilter
    {
        /**
         * Unassigned ints here and above default to 0.
         */
        public int StartKeyID;
    }
}
