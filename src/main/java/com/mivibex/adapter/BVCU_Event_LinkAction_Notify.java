package com.mivibex.adapter;

/**
 * The count fields, not array lengths, say how many entries are filled.
 */
public class BVCU_Event_LinkAction_Notify {
    public int iSourceCount;       //填充到数组中的 BVCU_Event_Source 的个数
    public BVCU_Event_Source[] pSource;
    public int iActionCount;      //填充到数组 pAction 中的 BVCU_Event_Action 个数
    public BVCU_Event_Action[] pAction;
}
