/*
 * Holds one entry made of a sequence id, a contact id, a contact type and a set time.
 */
package com.mivibex.entity;

public class SetTopInfo {
    public int id;                  //序号
    public String contactid;        //[in]id
    public String contacttype;      //[in]type
    public long settoptime;         //[in]设置的时间

    /**
     * Leaves settoptime at 0, so callers assign it separately when they need it.
     */
    public SetTopInfo(int id, String contactid, String contactype) {
        this.id = id;
        this.contactid = contactid;
        this.contacttype = contactype;
    }

    @Override
    public String toString() {
        return "SetTopInfo{" +
                "id=" + id +
                ", contactid='" + contactid + '\'' +
                ", contacttype='" + contacttype + '\'' +
                ", settoptime=" + settoptime +
                '}';
    }
}
