/*
 * A stored event: the event itself, its database sequence number, and its processing status.
 */
package com.mivibex.adapter;

public class BVCU_Event_SourceSaved {
    public BVCU_Event_Source stEvent;
    public int iEventIndex;               //当前事件在数据库中的流水号
    public String szProcesserID;
    public String szProcesserDesc;
    public int bProcessed;
}
