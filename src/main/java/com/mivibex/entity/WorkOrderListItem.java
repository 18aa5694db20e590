/*
 * Summary of a work order: uid, name, main worker, assist users, address, jobs, begin and end
 * times as boxed Integers, status and order number.
 */
package com.mivibex.entity;

import java.util.List;

public class WorkOrderListItem {
    public String uid;
    public String name;
    public WorkOrderUser worker;
    public List<WorkOrderUser> assistUsers;
    public WorkOrderAddress address;
    public List<WorkOrderJobInfo> jobs;
    public Integer beginTime;
    public Integer endTime;
    public String status;
    public String orderNumber;

}
