/*
 * Holds a query state made of a message id, a target index and a percent value, read and written
 * through plain accessors.
 */
package com.mivibex.entity;

public class UserQueryStateEntity {

    private String msgID;
    private int targetIndex;
    private int percent;

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    public void setTargetIndex(int targetIndex) {
        this.targetIndex = targetIndex;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Stores the value as given; nothing limits it to the range 0 to 100.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }
}
