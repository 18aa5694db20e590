package com.mivibex.bv28181.adapter;

/**
 * Reply to the video parameter range query.
 */
public class BVGB28181_VideoParamOpt_Query_Response {
    public BVGB28181_Common_Base base;
    public BVGB28181_VideoParamOpt param;
    public int iResult;
}
