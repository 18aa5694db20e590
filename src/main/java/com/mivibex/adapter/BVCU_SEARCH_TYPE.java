package com.mivibex.adapter;

/*
[Comment]
    查询类型

[Description]
    该接口用于指定查询的类型，使用BVCU_SEARCH_TYPE_全局命名空间前缀。

[Define]
    typedef int BVCU_SEARCH_TYPE;
    struct BVCU_SEARCH_TYPE
    {
        static const int BVCU_SEARCH_TYPE_UNKNOWN;
        static const int BVCU_SEARCH_TYPE_FILE;
        static const int BVCU_SEARCH_TYPE_LOG_CU_LOGIN;
        static const int BVCU_SEARCH_TYPE_LOG_PU_LOGIN;
        static const int BVCU_SEARCH_TYPE_LOG_OPERATE;
        static const int BVCU_SEARCH_TYPE_LOG_DIALOG;
        static const int BVCU_SEARCH_TYPE_PULIST;
        static const int BVCU_SEARCH_TYPE_EVENT;  
        static const int BVCU_SEARCH_TYPE_USERLIST;  
        static const int BVCU_SEARCH_TYPE_IM_MSG;
        static const int BVCU_SEARCH_TYPE_UALIST;
    };

    const int BVCU_SEARCH_TYPE_UNKNOWN = 0;
    const int BVCU_SEARCH_TYPE_FILE = 1;
    const int BVCU_SEARCH_TYPE_LOG_CU_LOGIN = 2;
    const int BVCU_SEARCH_TYPE_LOG_PU_LOGIN = 3;
    const int BVCU_SEARCH_TYPE_LOG_OPERATE = 4;
    const int BVCU_SEARCH_TYPE_LOG_DIALOG = 5;
    const int BVCU_SEARCH_TYPE_PULIST = 6;
    const int BVCU_SEARCH_TYPE_EVENT = 7;
    const int BVCU_SEARCH_TYPE_USERLIST = 8;
    const int BVCU_SEARCH_TYPE_IM_MSG = 9;
    const int BVCU_SEARCH_TYPE_UALIST = 10;
*/

public class BVCU_SEARCH_TYPE {
	/**
	 * Plain enumeration, not bits. It is set in BVCU_SearchInfo.iType and chooses which filter of
	 * BVCU_Search_Request and which list of BVCU_Search_Response apply. The constants match the
	 * native ones by value, not by declaration order: USERLIST (8) is declared before PULIST (6).
	 */
	public static final int BVCU_SEARCH_TYPE_UNKNOWN = 0;
	public static final int BVCU_SEARCH_TYPE_FILE = 1;
	public static final int BVCU_SEARCH_TYPE_LOG_CU_LOGIN = 2;
	public static final int BVCU_SEARCH_TYPE_LOG_PU_LOGIN = 3;
	public static final int BVCU_SEARCH_TYPE_LOG_OPERATE = 4;
	public static final int BVCU_SEARCH_TYPE_LOG_DIALOG = 5;
	public static final int BVCU_SEARCH_TYPE_USERLIST = 8;
	public static final int BVCU_SEARCH_TYPE_PULIST = 6;
	public static final int BVCU_SEARCH_TYPE_EVENT = 7;
	public static final int BVCU_SEARCH_TYPE_IM_MSG = 9;
	public static final int BVCU_SEARCH_TYPE_UALIST = 10;
}
