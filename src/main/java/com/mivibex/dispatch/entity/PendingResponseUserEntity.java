/*
 * Groups the per-user state entries of one conference under its conference ID. rList starts null,
 * so callers must set a list before reading from it or adding to it.
 */
package com.mivibex.dispatch.entity;

import java.util.ArrayList;

public class PendingResponseUserEntity {
    private String confID;
    private ArrayList<PendingResponseUserStateEntity> rList;

    public String getConfID() {
        return confID;
    }

    public void setConfID(String confID) {
        this.confID = confID;
    }

    public ArrayList<PendingResponseUserStateEntity> getrList() {
        return rList;
    }

    public void setrList(ArrayList<PendingResponseUserStateEntity> rList) {
        this.rList = rList;
    }
}
