/*
 * Parameters for an audio output action: an ID and an index.
 */
package com.mivibex.adapter;

public class BVCU_Event_Action_AudioOut {
    public String szID;
    public int iIndex;
}
