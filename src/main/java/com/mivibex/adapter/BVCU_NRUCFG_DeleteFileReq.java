/*
 * File deletion request: a type code, a count and one search filter.
 */
package com.mivibex.adapter;

public class BVCU_NRUCFG_DeleteFileReq{
		public int     iType;       /* 0:直接删除文件, 1:BVCU_NRUCFG_DeleteFileReq */
		public int		iCount;     /* 个数 */
public BVCU_Search_FileFilter		stFileFilters;  /* 回放列表 */
}
