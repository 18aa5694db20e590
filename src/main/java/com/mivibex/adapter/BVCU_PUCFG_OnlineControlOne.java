package com.mivibex.adapter;

/**
 * Holds one event-driven online rule, stored entirely as int codes.
 */
public class BVCU_PUCFG_OnlineControlOne {
    public int iEvent;//Event
    public int iThrough;
    public int iTrigger;//Trigger
    public int iOnlineTime;
}
