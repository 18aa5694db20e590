package com.mivibex.adapter;

/*
[Comment]
    查询响应

[Description]
    该结构用于保存服务器返回的查询结果。

[Define]
    typedef struct tagBVCU_Search_Response
    {
    public:
        BVCU_SearchInfo stSearchInfo; //查询信息
        int iCount; //内容条目数
        union
        {
            BVCU_PUChannelInfo* pPUList; //PU列表 
            BVCU_Search_FileInfo* pFileInfo; //视频文件列表,点播请求用
            BVCU_Search_IMMsg* pIMMsgList; //消息列表
            BVCU_Search_UAInfo* pUAList;
        };
    } BVCU_Search_Response;

[See]
   BVCU_SearchInfo
   BVCU_PUChannelInfo
   BVCU_Search_FileInfo
   BVCU_Search_IMMsg
   BVCU_Search_UAInfo
*/

public class BVCU_Search_Response {
	public BVCU_SearchInfo stSearchInfo; //查询信息
	/**
	 * Natively the four lists are one union. Only the array matching stSearchInfo.iType carries
	 * iCount entries.
	 */
	public int iCount; //内容条目数
	public BVCU_PUChannelInfo pPUList[]; //PU列表 
	public BVCU_Search_FileInfo pFileInfo[]; //视频文件列表,点播请求用
	public BVCU_Search_IMMsg pIMMsgList[]; //消息列表
	public BVCU_Search_UAInfo pUAList[];
}
