/*
 * Holds an int node ID with a list of BVCU_UCFG_User entries. The setter stores the caller's list
 * itself, so later changes to that list show through getUserList.
 */
package com.mivibex.dispatch.entity;

import com.mivibex.adapter.BVCU_UCFG_User;

import java.util.ArrayList;

public class UserListUnloadedEntity {
    private int pNodeID;
    private ArrayList<BVCU_UCFG_User> userList;

    public int getpNodeID() {
        return pNodeID;
    }

    public void setpNodeID(int pNodeID) {
        this.pNodeID = pNodeID;
    }

    public ArrayList<BVCU_UCFG_User> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<BVCU_UCFG_User> userList) {
        this.userList = userList;
    }
}
