/*
 * Response listing integer key ids for a feature range, with code, msg and paging fields.
 */
package com.mivibex.libbvface.entity;

import java.util.ArrayList;

/**
 * HTTP 请求 查询指定特征分片范围的keyid列表 的 Result
 */
public class PostQueryKeyIDsResultEntity
{
    public int code;
    public String msg;
    public KeyIds response;

    public class KeyIds
    {
        public int Page;
        public int PageSize;
        /**
         * Count comes with Page and PageSize in the same response object.
         */
        public int Count;
        public ArrayList<Integer> KeyIdList;
    }
}
