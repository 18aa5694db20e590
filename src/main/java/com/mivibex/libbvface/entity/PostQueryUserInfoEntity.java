/*
 * Paged user query filtered by name, gender and ID; unassigned ints default to 0.
 */
package com.mivibex.libbvface.entity;

/**
 * HTTP 请求 查询用户列表
 */
public class PostQueryUserInfoEntity
{
    public String Name;
    public int GenderCode;
    public String IDType;
    public String IDNumber;
    public int Page;
    public int PageSize;
}
