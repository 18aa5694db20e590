/*
 * File upload response with two status levels: the outer code/msg, and the inner response's
 * Code/Msg alongside the returned FileKey and FileID.
 */
package com.mivibex.libbvface.entity;

/**
 * HTTP 请求 文件上传 的 Result
 */
public class PostFilesResultEntity
{
    public int code;

    public String msg;

    public PostFilesResultEntityResponse response;

    public class PostFilesResultEntityResponse
    {
        public int Code;
        public String Msg;
        public String FileKey;
        public String FileID;
    }
}
