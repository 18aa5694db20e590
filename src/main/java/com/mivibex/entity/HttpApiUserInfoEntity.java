/*
 * Holds a user-info response: a code, a message and Data with the user's identifiers, address,
 * roles, login time and permissions as id-level pairs.
 */
package com.mivibex.entity;

public class HttpApiUserInfoEntity {
    public class Data {
        public class Permission {
            public String id;
            public int level;
        }

        public String addr;
        public int appID;
        public String[] roles;
        public String gid;
        public String id;
        public String name;
        public int loginTime;
        public Permission[] permissions;
    }

    public int code;
    public Data data;
    public String msg;
}
