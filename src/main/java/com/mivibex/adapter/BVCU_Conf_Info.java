/*
 * A whole conference: its base info, its creator and its participant array.
 */
package com.mivibex.adapter;

public class BVCU_Conf_Info {
    public BVCU_Conf_BaseInfo baseInfo;
    public BVCU_Conf_Participator_Info pCreator;
    public int iParticipatorCount;  // 数组 pParticipators 中填充成员个数
    public BVCU_Conf_Participator_Info[] pParticipators;
}
