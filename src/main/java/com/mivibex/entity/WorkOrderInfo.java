/*
 * Extends a work-order list item with its log entries and can be built by copying a list item's
 * fields.
 */
package com.mivibex.entity;

import java.util.List;

public class WorkOrderInfo extends WorkOrderListItem {
    public List<WorkOrderLog> orderLogs;

    public WorkOrderInfo() {}
    /**
     * Copies all ten inherited fields by reference, so lists and nested objects are shared with
     * listItem; orderLogs stays null.
     */
    public WorkOrderInfo(WorkOrderListItem listItem) {
        uid = listItem.uid;
        name = listItem.name;
        worker = listItem.worker;
        assistUsers = listItem.assistUsers;
        address = listItem.address;
        jobs = listItem.jobs;
        beginTime = listItem.beginTime;
        endTime = listItem.endTime;
        status = listItem.status;
        orderNumber = listItem.orderNumber;
    }
}
