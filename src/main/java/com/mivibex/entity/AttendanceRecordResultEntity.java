package com.mivibex.entity;

import java.util.List;

/**
 * One page of the attendance record query's response. Filled by deserialization; field names are
 * the response keys.
 */
public class AttendanceRecordResultEntity {
    private int code;
    private String msg;
    private List<AttendanceRecordEntity> data;
    private PageInfo pageInfo;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Null, not empty, when the response has no data list.
     */
    public List<AttendanceRecordEntity> getData() {
        return data;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public static class PageInfo {
        private int page;
        private int size;
        private int totalCount;

        public int getPage() {
            return page;
        }

        public int getSize() {
            return size;
        }

        /**
         * Records matching the filter over all pages.
         */
        public int getTotalCount() {
            return totalCount;
        }
    }
}
