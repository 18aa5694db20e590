/*
 * Links a conference ID string to one participator info object. HandleCmdEntity carries an
 * instance of it in its pEntity field, and both fields start null.
 */
package com.mivibex.dispatch.entity;

import com.mivibex.adapter.BVCU_Conf_Participator_Info;

public class ChatParticipatorEntity {
    private String confID;
    private BVCU_Conf_Participator_Info pInfo;

    public String getConfID() {
        return confID;
    }

    public void setConfID(String confID) {
        this.confID = confID;
    }

    public BVCU_Conf_Participator_Info getpInfo() {
        return pInfo;
    }

    public void setpInfo(BVCU_Conf_Participator_Info pInfo) {
        this.pInfo = pInfo;
    }
}
