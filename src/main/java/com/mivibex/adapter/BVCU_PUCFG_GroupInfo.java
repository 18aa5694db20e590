/*
 * Describes one group by ID, with its parent ID and member device list. iPUCount is kept apart
 * from pPU.length.
 */
package com.mivibex.adapter;

public class BVCU_PUCFG_GroupInfo {
    public String szID;
    public String szParentID;
    public String szName;
    public String szDescription;
    public BVCU_PUCFG_GroupPU[] pPU;
    public int iPUCount;
}
