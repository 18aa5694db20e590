/*
 * Reply to a basic-parameter query. It holds the parameter block, a result code where 0 means
 * success, and a common serial and device part.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_BasicParam_Query_Response {

    /*对应BVGB28181DM_PUCFG_BasicParam，其中我们用到了 szName、szFWVer 、iChannelCount、szServerIP、szServerIP*/
    public BVGB28181_PUCFG_BasicParam param;

    /*0 表示处理成功*/
    public int iResult;

    public BVGB28181_Common_Base base;
}
