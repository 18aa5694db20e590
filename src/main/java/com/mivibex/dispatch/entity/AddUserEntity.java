/*
 * Holds one participator info object together with an int token, as a plain mutable bean with one
 * getter and one setter for each field.
 */
package com.mivibex.dispatch.entity;

import com.mivibex.adapter.BVCU_Conf_Participator_Info;

public class AddUserEntity {
    private BVCU_Conf_Participator_Info pInfo;
    private int token;

    public BVCU_Conf_Participator_Info getpInfo() {
        return pInfo;
    }

    public void setpInfo(BVCU_Conf_Participator_Info pInfo) {
        this.pInfo = pInfo;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }
}
