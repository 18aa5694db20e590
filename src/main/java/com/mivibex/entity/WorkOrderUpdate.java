/*
 * Update request for a work order: name, assist workers, job references, time range, worker,
 * address uid and completion flag.
 */
package com.mivibex.entity;

import java.util.List;

public class WorkOrderUpdate {
    /**
     * Refers to a job and its address by uid only, not by full objects.
     */
    public static class JobInfo {
        public String addressUid;
        public String jobUid;
    }

    public String name;
    public List<WorkOrderUser> assistWorkers;
    public List<JobInfo> jobs;
    public Integer beginTime;
    public Integer endTime;
    public WorkOrderUser worker;
    public String addressUid;
    public Boolean complete;
}
