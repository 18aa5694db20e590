package com.mivibex.libbvface.entity;

import java.util.List;

/**
 * HTTP 请求 查询用户列表 的 Result
 */
public class PostQueryUserInfoResultEntity
{
    /**
     * The table at the end of this class lists each key with its type.
     */
    public int code;
    public String msg;
    public PostQueryUserInfoResultResponse response;

    public class PostQueryUserInfoResultResponse
    {
        /**
         * Count is not PersonList.size(): a page of 20 may arrive with a Count of 57.
         */
        public int Page;
        public int PageSize;
        public int Count;
        public List<PostQueryUserInfoResultResponsePersonList> PersonList;

    }

    /**
     * Non-static inner classes, so each needs an enclosing result instance.
     */
    public class PostQueryUserInfoResultResponsePersonList
    {
        public String PersonID;
        public String Name;
        public int GenderCode;
        public String IDType;
        public String IDNumber;
        public List<PostQueryUserInfoResultResponsePersonListImageList> ImageList;

    }

    public class PostQueryUserInfoResultResponsePersonListImageList
    {
        public String ImageID;
    }
//            code	Int	1	状态码
//            msg	String	1	状态说明，同response response	Object	1	详细信息data数据
//            PersonList	String	1	人信息
//	PersonID	String	1	人ID
//
//	Name	String	1	人名
//	GenderCode	int	1	性别代码
//	IDType	String	1	证件类型
//	IDNumber	String	1	证件号码
//	ImageList	Array	1	图片列表
//            ImageID	String	1	图片ID
//            Page	Int	1	页码
//            PageSize	Int	0	分页大小
//            Count	Int	1	数据量（这里的数据量为PersonList列表中从Page第一页到最后一页的数据量，非PersonList列表的总数据量）


}
