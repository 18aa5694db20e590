package com.mivibex.libbvface.entity;

/**
 * HTTP 请求 返回值 的 body Result
 */
public class PostResultEntity
{
    public int code;
    public String msg;
    public PostResultEntityResponse response;

    /**
     * Non-static inner class, and the response carries only one ID string.
     */
    public class PostResultEntityResponse
    {
        public String ID;
    }
}
