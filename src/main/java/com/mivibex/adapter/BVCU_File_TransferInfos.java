package com.mivibex.adapter;

/**
 * Transfer event where result 1 means finished and negative values are errors.
 */
public class BVCU_File_TransferInfos{
    public int token;
    public BVCU_File_TransferInfo info;
    public int event;
    /**
     * 0 正常,
     1 传输完成,
     *  -1 传输错误
     *  -2 文件打开错误
     *  -3 文件大小不匹配
     *  -4 配置文件格式错误
     *  -5 配置文件重加载错误
     */
    public int result;

}
