/*
 * Plain holder of five public int permission values, with no behaviour.
 */
package com.mivibex.adapter;

public class AAA_UserPermissions {
    public int devadmin;
    public int devassign;
    public int groupadmin;
    public int ptz;
    public int useradmin;
}
