package com.mivibex.dispatch.entity;

/**
 * One row of the contact tree: a group (userEntity null) or a user. TreeHelper reads the fields
 * id, pId, name and userEntity by reflection, so their names and types must stay as they are.
 */
public class MyNodeBean {
    private int id;
    private int pId;
    private String name;
    private String userName; //组节点为组ID，用户节点为用户ID
    private UserEntity userEntity;

    public MyNodeBean(int id, int pId, String name, String userName, UserEntity userEntity) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.userName = userName;
        this.userEntity = userEntity;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }
}
