/*
 * Extends the V2 result with a data version, an id range and page size, and a list of row changes.
 * Each change carries a row uid, a CRUD type, a table name, SQL text and vars.
 */
package com.mivibex.libbvface.entity;

import java.util.ArrayList;

public class PostSqliteUpdateResultEntity extends PostResultV2Entity
{
    public Integer data_version;
    public ArrayList<DataInfo> data_list;

    public Integer start_id;
    public Integer end_id;
    public Integer page_size;

    /**
     * Static nested, so it can be created without an outer instance.
     */
    public static class DataInfo
    {
        public Integer id;
        public String row_u_id;
        public String crud_type;
        public String tab_name;
        public String sql;
        public String vars;
    }
}
