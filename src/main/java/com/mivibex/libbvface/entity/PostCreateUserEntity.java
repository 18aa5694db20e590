/*
 * Request body for creating a user: name, gender code, ID type and number, plus a list of image
 * ids.
 */
package com.mivibex.libbvface.entity;

import java.util.List;

/**
 * HTTP 请求 创建用户
 */
public class PostCreateUserEntity
{
    public String Name;
    public int GenderCode;
    public String IDType;
    public String IDNumber;
    public List<PostCreateUserEntityImage> ImageList;

    /**
     * A non-static inner class, so building one in code needs an enclosing PostCreateUserEntity
     * instance.
     */
    public class PostCreateUserEntityImage
    {
        public String ImageID;
    }

}
