/*
 * File naming modes. The values are 0, 1, 2 and 4, so apart from the default 0 each is a distinct
 * single bit.
 */
package com.mivibex.adapter;

public class BVCU_FILE_STORAGE_NAME {
    public static final int BVCU_FILE_STORAGE_NAME_DEFAULT  = (0);    //文件命名：默认方式
    public static final int BVCU_FILE_STORAGE_NAME_ID       = (1);    //文件命名：ID优先
    public static final int BVCU_FILE_STORAGE_NAME_NAME     = (2);    //文件命名：名称优先
    public static final int BVCU_FILE_STORAGE_NAME_CUSTOM   = (4);    //文件命名：自定义格式（请填入 szFileNameFormat 字段）
}
