/*
 * String keys shared by the config classes. MPU_SHARE_KEY_SHARE_PATH is read as a SharedTools
 * preference key when the local table is seeded. SHARE_KEY_SHARE_PATH and SHARE_KEY_VIDEO_SIZE
 * name columns of the share_data table. The DEV_ID, POLICE_NUM, UNIT_NAME, UNITNO and USER_NAME
 * keys name columns read from the USB client provider's cursor.
 */
package com.mivibex.config;

public class FieldDefine {
    public static final String MPU_SHARE_KEY_SHARE_PATH = "mcp.share.path";
    public static final String SHARE_KEY_SHARE_PATH = "mcp_share_path";
    public static final String SHARE_KEY_USER1_PW = "user1_pw";
    public static final String SHARE_KEY_USER2_PW = "user2_pw";
    public static final String SHARE_KEY_USER3_PW = "user3_pw";
    public static final String SHARE_KEY_USER4_PW = "user4_pw";
    public static final String SHARE_KEY_USER5_PW = "user5_pw";
    public static final String SHARE_KEY_ADMIN_PW = "admin_pw";
    public static final String SHARE_KEY_USER_PERMISSON = "user_permission";
    public static final String SHARE_KEY_VIDEO_SIZE = "VideoSize";
    public static final String SHARE_KEY_DEV_NAME = "deviceName";
    public static final String SHARE_KEY_ID_CODE = "IDCode";
    public static final String SHARE_KEY_DEV_ID = "dev_id";
    public static final String SHARE_KEY_POLICE_NUM = "pid";
    public static final String SHARE_KEY_UNIT_NAME = "unitName";
    public static final String SHARE_KEY_USER_NAME = "userName";
    public static final String SHARE_KEY_PRODUCT_SN  = "product_sn";
    public static final String SHARE_KEY_UNITNO = "unitNo";

}
