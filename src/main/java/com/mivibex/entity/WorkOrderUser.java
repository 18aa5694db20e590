/*
 * Plain data holder with public id, name and type strings and no behavior.
 */
package com.mivibex.entity;

public class WorkOrderUser {
    public String id;
    public String name;
    public String type;
}
