/*
 * Identifies a member to invite by ID, PID and user name.
 */
package com.mivibex.adapter;

public class BVCU_Conf_Participator_Invite {
    public String szID;
    public int iPID;
    public String szUserName;
}
