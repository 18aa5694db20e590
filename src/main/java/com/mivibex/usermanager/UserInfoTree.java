/*
 * A node of a user hierarchy that holds its groups, its users, its child nodes, a parent id and
 * two flags. UserPermission walks these nodes by depth.
 */
package com.mivibex.usermanager;

import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_UserGroup;

import java.util.ArrayList;

/**
 * 用户信息树
 */
public class UserInfoTree {

    private boolean bHasParent;
    private boolean bHasChild;
    private String sParentId;
    private ArrayList<BVCU_UCFG_UserGroup> userGroup;
    private ArrayList<BVCU_UCFG_User> user;
    private ArrayList<UserInfoTree> childTree;

    /**
     * A new node has both flags false and a non-null parent id, but its three lists stay null
     * until set.
     */
    public UserInfoTree() {
        bHasParent = false;
        bHasChild = false;
        sParentId = "";
    }

    public boolean hasParent() {
        return bHasParent;
    }

    public void setParent(boolean bHasParent) {
        this.bHasParent = bHasParent;
    }

    /**
     * recursiveFindUser iterates getChildTrees whenever this is true, so set it only together with
     * a non-null child list.
     */
    public boolean hasChild() {
        return bHasChild;
    }

    public void setChild(boolean bHasChild) {
        this.bHasChild = bHasChild;
    }

    public String getParentId() {
        return sParentId;
    }

    public void setParentId(String sParentId) {
        this.sParentId = sParentId;
    }

    public ArrayList<BVCU_UCFG_UserGroup> getGroups() {
        return userGroup;
    }

    public void setUserGroups(ArrayList<BVCU_UCFG_UserGroup> userGroup) {
        this.userGroup = userGroup;
    }

    public ArrayList<BVCU_UCFG_User> getUsers() {
        return user;
    }

    public void setUsers(ArrayList<BVCU_UCFG_User> user) {
        this.user = user;
    }

    public ArrayList<UserInfoTree> getChildTrees() {
        return childTree;
    }

    /**
     * The list is stored as passed, so later changes the caller makes to it show through this
     * node.
     */
    public void setChildTrees(ArrayList<UserInfoTree> childTree) {
        this.childTree = childTree;
    }
}
