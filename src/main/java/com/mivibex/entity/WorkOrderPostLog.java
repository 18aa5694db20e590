/*
 * Payload for posting a log: uploaded file id lists, device and user ids, job uid, job and order
 * completion flags, time, location, text, images and worker.
 */
package com.mivibex.entity;

import java.util.List;

public class WorkOrderPostLog {
    public List<String> imageFileIdList;
    public List<String> videoFileIdList;
    public String puId;
    public String userId;
    public String jobUid;
    public Boolean jobComplete;
    /**
     * Unlike the Integer times in the work-order list item, this time is a Long.
     */
    public Long time;
    public String address;
    public Double lat;
    public Double lng;
    public Boolean orderComplete;
    public String content;
    public List<String> images;
    public WorkOrderUser worker;
}
