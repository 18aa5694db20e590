package com.mivibex.adapter;

/*
[Comment]
    一般查询信息

[Description]
    该结构用于指定符合查询条件的实际匹配数目，以及本次查询是第几次查询，本次查询的结果是在该查询结果中的哪一段。
通常客户端在需要查询的消息总量较大时，采用分批次请求的方法以减少对服务器的资源消耗，而Position 和 Count 在分次查询
的过程中可以标识顺序，而TotalCount作为客户端合理化显示进度的数据尤为重要。

[Define]
    typedef struct tagBVCU_SearchInfo
    {   
    public:
        int  iType;         //iType查询类型
                            //见$(Reference)BVCU_Interface.hpp//BVCU_SEARCH_TYPE
                        
        int  iPostition;    //当前段的起始位置
        int  iCount;        //当前段在查询结果中的长度。
        int  iTotalCount;   //该查询条件所匹配的结果条数 
    } BVCU_SearchInfo;
*/

public class BVCU_SearchInfo {
	public int  iType;         //查询类型
	/**
	 * For paged queries. With 100 matches fetched 20 at a time, iTotalCount is 100, iCount is 20,
	 * and iPostition takes the values 0, 20, 40, 60 and 80.
	 */
	public int  iPostition;    //当前段的起始位置
	public int  iCount;        //当前段在查询结果中的长度。
	public int  iTotalCount;   //该查询条件所匹配的结果条数 
}
