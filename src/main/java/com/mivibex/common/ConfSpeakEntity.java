package com.mivibex.common;

import com.mivibex.adapter.BVCU_Conf_Participator_Info;

/**
 * The conference this device speaks in and its own participant entry there.
 */
public class ConfSpeakEntity {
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
