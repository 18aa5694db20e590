/*
 * Public-field record of a job: uid, name and content text.
 */
package com.mivibex.entity;

public class WorkOrderJob {
    public String uid;
    public String name;
    public String content;

}
