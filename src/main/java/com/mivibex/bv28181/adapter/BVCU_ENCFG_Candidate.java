package com.mivibex.bv28181.adapter;

/**
 * Listening endpoint; iType is a BVCU_PROTOTYPE code, and a short port above 32767 reads negative.
 */
public class BVCU_ENCFG_Candidate {

    /*协议类型 ，参见 BVCU_PROTOTYPE_TCP*/
    public short iType;

    /*监听端口*/
    public short iPort;

    /*监听IP*/
    public String s_ip;
}
