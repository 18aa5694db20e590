/*
 * Alias name and password supplied when joining a conference.
 */
package com.mivibex.adapter;

public class BVCU_Conf_Participator_Join {
    public String szAliasName;
    public String szPassword;
}
