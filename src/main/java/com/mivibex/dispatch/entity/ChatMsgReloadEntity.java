/*
 * Pairs a string ID with a BVCU_IM_Msg in a plain mutable bean; both fields stay null until their
 * setters are called.
 */
package com.mivibex.dispatch.entity;

import com.mivibex.adapter.BVCU_IM_Msg;

public class ChatMsgReloadEntity {
    private String ID;
    private BVCU_IM_Msg msg;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public BVCU_IM_Msg getMsg() {
        return msg;
    }

    public void setMsg(BVCU_IM_Msg msg) {
        this.msg = msg;
    }
}
