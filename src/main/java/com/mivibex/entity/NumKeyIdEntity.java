/*
 * Holds a terminal list response: a code and a total count that both start at 0, a message, and
 * term_list entries with IDs and authorization fields.
 */
package com.mivibex.entity;

import java.util.ArrayList;

public class NumKeyIdEntity {
    public int code = 0;
    public class TermList {
        public String os_id;
        public String key_id;
        public int auth_code;
        public String type;
        public String module_number;
        public int write_back_times;
        public int auth_status;
    }

    public int total_count = 0;
    public String msg;
    public ArrayList<TermList> term_list;
}
