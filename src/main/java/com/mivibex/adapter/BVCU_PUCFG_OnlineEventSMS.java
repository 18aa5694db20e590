package com.mivibex.adapter;

/**
 * Holds the SMS sent on an event. The reply flag is an int.
 */
public class BVCU_PUCFG_OnlineEventSMS {
    public String[] szCardNum;
    public int bReply;
    public String szContent;
}
