package com.mivibex.entity;

/**
 * Body of the attendance record query: which records (filter) and which page of them. Field names
 * are the request's JSON keys.
 */
public class AttendanceRecordFilterEntity {
    private Filter filter;
    private PageInfo pageInfo;

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Fields left null are not sent, so they do not narrow the query.
     */
    public static class Filter {
        private String attendGroupUid;
        private String workerId;
        private String workerType;

        public String getAttendGroupUid() {
            return attendGroupUid;
        }

        public void setAttendGroupUid(String attendGroupUid) {
            this.attendGroupUid = attendGroupUid;
        }

        public String getWorkerId() {
            return workerId;
        }

        public void setWorkerId(String workerId) {
            this.workerId = workerId;
        }

        public String getWorkerType() {
            return workerType;
        }

        public void setWorkerType(String workerType) {
            this.workerType = workerType;
        }
    }

    /**
     * Zero-based page number and page size.
     */
    public static class PageInfo {
        private int page;
        private int size;

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }
}
