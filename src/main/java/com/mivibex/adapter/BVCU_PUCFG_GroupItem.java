/*
 * A light group entry that holds only the IDs and name, with no member list.
 */
package com.mivibex.adapter;

public class BVCU_PUCFG_GroupItem {
    public String szID;
    public String szParentID;
    public String szName;
}
