/*
 * Integer tags 0, 1 and 2 that classify a conference member, meant for
 * BVCU_Conf_Participator_Info.iTag.
 */
package com.mivibex.adapter;

public class BVCU_CONF_PARTICIPATOR_TAG {
    public static final int BVCU_CONF_PARTICIPATOR_TAG_INVALID = 0; //无效成员
    public static final int BVCU_CONF_PARTICIPATOR_TAG_RELOGIN = 1; //重登陆成员
    public static final int BVCU_CONF_PARTICIPATOR_TAG_DEFAULT = 2; //普通成员
}
