package com.mivibex.bv28181.adapter;

/**
 * Video parameter ranges: each value is a list of options separated by '/', e.g. "1/2/4".
 */
public class BVGB28181_VideoParamOpt {
    public String downloadSpeed; // 下载倍速范围
    public String resolution;    // 分辨率范围
}
