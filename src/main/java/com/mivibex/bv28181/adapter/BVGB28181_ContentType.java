/*
 * Integer codes for message body kinds, numbered in a row from zero: 0 query, 1 response, 2
 * notify, 3 control and 4 XML.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_ContentType {
    //查询

    /*查询*/
    public static final int BVGB28181_Content_Type_Query = 0;

    /*响应*/
    public static final int BVGB28181_Content_Type_Response = 1;

    /*通知*/
    public static final int BVGB28181_Content_Type_Notify = 2;

    /*控制*/
    public static final int BVGB28181_Content_Type_Control = 3;

    /*XML*/
    public static final int BVGB28181_Content_Type_XML = 4;
}
