/*
 * Describes one conference member: address, IDs, video source and channel, tag, names, status,
 * power, allowed media direction, volume and applier ID.
 */
package com.mivibex.adapter;

public class BVCU_Conf_Participator_Info {
    public String szAddr;
    public String szID;
    public int iPID;
    public String szVideoID;
    public int iVideoChannel;
    public int iTag;
    public String szUserName;
    public String szAliasName;
    public String szMemberName;
    public int iStatus;
    public int iPower;
    public int iAllowedMediaDir;
    public int iVolume;
    public int iApplierID;

}
