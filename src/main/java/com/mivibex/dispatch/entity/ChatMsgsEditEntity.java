package com.mivibex.dispatch.entity;

import com.mivibex.adapter.BVCU_IM_Msg;

/**
 * A received chat message handed from ChatHandler to the open chat screen: the message with
 * its shown text, or for a location message its send date.
 */
public class ChatMsgsEditEntity {
    private BVCU_IM_Msg msg;
    private String text;
    private String data;

    public BVCU_IM_Msg getMsg() {
        return msg;
    }

    public void setMsg(BVCU_IM_Msg msg) {
        this.msg = msg;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
