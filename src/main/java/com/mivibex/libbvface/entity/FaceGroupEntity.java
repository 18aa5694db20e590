/*
 * A node in a recursive group tree: each group has an id, a name and a permission, an optional
 * parent_group_id, and nested child groups in subGroup.
 */
package com.mivibex.libbvface.entity;

import java.util.List;

public class FaceGroupEntity
{
    /**
     * 组GUID
     */
    public String group_id;
    /**
     * 组名
     */
    public String name;
    /**
     * 组权限
     */
    public int permission;
    public String info;
    /**
     * 父级GUID
     */
    public String parent_group_id;
    /**
     * 子组列表
     */
    public List<FaceGroupEntity> subGroup;
}
