package com.mivibex.dispatch.entity;

/**
 * Maps a user group ID to the node ID its row got in the contact tree, so its subgroups and
 * users can find their parent node.
 */
public class GroupNodeIDEntity {
    private String name;
    private int id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
