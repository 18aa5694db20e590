/*
 * Holds an authorization query result: status codes, an error string and a list of permission
 * entries, each with validity start and end timestamps.
 */
package com.mivibex.entity;

import java.util.ArrayList;

public class AuthModuleEntity {
    public class PermissionList {
        public int cert_status;
        public int enable;
        public long end_timestamp;
        public int issue_status;
        public String name;
        public long start_timestamp;
        public String term_type;
    }

    public int code;
    public String error;
    public int auth_code;
    public int current_auth_result;
    public int proto_type;
    public int verify_result;
    public ArrayList<PermissionList> all_permission_list;


}
