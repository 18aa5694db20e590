package com.mivibex.adapter;

/*
[Comment]
    网络用户列表查询条件

[Description]
    该结构用于在向服务器请求对象为网络用户列表时的查询条件设置。

[Define]
    typedef struct tagBVCU_Search_UAListFilter
    {
    public:
        char szDevIDOrName[64];     //设备ID或者是设备名的模糊匹配，为空时不作为筛选条件
        char szUserIDOrName[64];    //用户ID或者是用户名的模糊匹配，为空时不作为筛选条件
    } BVCU_Search_UAListFilter;
*/

public class BVCU_Search_UAListFilter {
	/**
	 * Both fields are fuzzy matches. An empty string applies no condition for that field.
	 */
	public String szDevIDOrName; //设备ID或者是设备名的模糊匹配，为空时不作为筛选条件
	public String szUserIDOrName; //用户ID或者是用户名的模糊匹配，为空时不作为筛选条件
}
