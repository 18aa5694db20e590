/*
 * Links an address to a job, with a completion flag that may be null.
 */
package com.mivibex.entity;

public class WorkOrderJobInfo {
    public WorkOrderAddress address;
    public WorkOrderJob job;
    public Boolean jobComplete;
}
