package com.mivibex.adapter;

/*
[Comment]
    查询请求

[Description]
    该结构用于向服务器发起查询请求，包含查询信息及对应类型的查询条件。

[Define]
    typedef struct tagBVCU_Search_Request
    {    
    public:
        BVCU_SearchInfo stSearchInfo; //查询信息
        union
        {
            BVCU_Search_FileFilter stFileFilter; //PU文件查询条件、预留
            BVCU_Search_PUListFilter stPUListFilter; //设备列表查询条件，预留，不支持
            BVCU_Search_UAListFilter stUAListFilter; //网络用户列表查询条件，预留，不支持
            BVCU_Search_IMMsgFilter stIMMsgFilter; //预留，不支持
        };
    } BVCU_Search_Request;

[Member]
   stSearchInfo      :  接口类型（BVCU_SEARCH_TYPE_FILE、BVCU_SEARCH_TYPE_IM_MSG、BVCU_SEARCH_TYPE_LOG_OPERATE等）
[See]
   BVCU_SearchInfo
   BVCU_Search_FileFilter
   BVCU_Search_PUListFilter
   BVCU_Search_UAListFilter
   BVCU_Search_IMMsgFilter
*/

public class BVCU_Search_Request {

	/**
	 * Natively the four filters are one union, so they are alternatives. Fill only the one
	 * matching stSearchInfo.iType, for example stFileFilter for BVCU_SEARCH_TYPE_FILE.
	 */
	public BVCU_SearchInfo stSearchInfo; //查询信息
	public BVCU_Search_FileFilter stFileFilter; //PU文件查询条件、预留
	public BVCU_Search_PUListFilter stPUListFilter; //设备列表查询条件，预留，不支持
    public BVCU_Search_UAListFilter stUAListFilter; //网络用户列表查询条件，预留，不支持
    public BVCU_Search_IMMsgFilter stIMMsgFilter; //预留，不支持
}
