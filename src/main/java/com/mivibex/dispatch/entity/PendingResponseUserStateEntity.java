/*
 * Pairs one participator info object with an int state, the element type of the list held by
 * PendingResponseUserEntity; state starts at 0.
 */
package com.mivibex.dispatch.entity;

import com.mivibex.adapter.BVCU_Conf_Participator_Info;

public class PendingResponseUserStateEntity {
    private BVCU_Conf_Participator_Info pInfo;
    private int state;

    public BVCU_Conf_Participator_Info getpInfo() {
        return pInfo;
    }

    public void setpInfo(BVCU_Conf_Participator_Info pInfo) {
        this.pInfo = pInfo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
