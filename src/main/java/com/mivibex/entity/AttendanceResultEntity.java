/*
 * Response model with a code, its string form and a message, plus a nested Data object carrying a
 * uid; it is read-only, with getters and no setters.
 */
package com.mivibex.entity;

public class AttendanceResultEntity {

    /**
     * code : 730
     * code_string : 盐阿营横币功羚惩康饭
     * data : {"uid":"哈访株俐跪忙泡憨棚防"}
     * msg : 甜砌潮挺氨酒欠云抖婚
     */
    private Integer code;
    private String code_string;
    private Data data;
    private String msg;

    public Integer getCode() {
        return code;
    }

    public String getCode_string() {
        return code_string;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * uid : 哈访株俐跪忙泡憨棚防
         */

        private String uid;

        public String getUid() {
            return uid;
        }
    }
}
