/*
 * Response envelope with code and msg. response carries paging counts and a list of feature
 * entries; each entry has a KeyID, person and image ids, the feature as a string, a mini image,
 * labels and nested PersonInfo.
 */
package com.mivibex.libbvface.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP 请求 获取人脸特征列表 的 Result
 */
public class PostFeaturesInfoResultEntity
{
    public int code;
    public String msg;
    public PostFeaturesInfoResultResponse response;

    public class PostFeaturesInfoResultResponse
    {
        public int Page;
        public int PageSize;
        public int Count;
        public List<PostFeaturesInfoResultFeatureList> FeatureList;
    }

    public class PersonInfo
    {
        public String PersonID;
        public String Name;
        public int GenderCode;
        public String IDType;
        public String IDNumber;
    }

    public class PostFeaturesInfoResultFeatureList
    {
        /**
         * An int key, the same type as PostFeaturesInfoFilter.StartKeyID.
         */
        public int KeyID;
        public String PersonID;
        public String ImageID;
        public String Feature;
        public String MiniImageBase64;
        public ArrayList<String> LabelNameList;
        /**
         * The field has the same name as its type; Java allows this, and in this class the name
         * means the field.
         */
        public PersonInfo PersonInfo;
    }
}
