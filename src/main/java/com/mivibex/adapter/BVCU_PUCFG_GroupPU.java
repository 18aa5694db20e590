/*
 * Wraps a single device ID so it can be used as a group member.
 */
package com.mivibex.adapter;

public class BVCU_PUCFG_GroupPU {
    public String szPUID;
}
