/*
 * Base result type with a boxed code, a string code and a message; a boxed code stays null when
 * absent instead of reading as 0.
 */
package com.mivibex.libbvface.entity;

public class PostResultV2Entity
{
    public Integer code; // 返回码
    public String code_string; // 字符串类型的返回码
    public String msg; // 返回信息
}
