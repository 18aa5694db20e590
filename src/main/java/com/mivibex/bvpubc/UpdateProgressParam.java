/*
 * Reports download state and progress; the DOWNLOAD_STATUS constants carry the same 1–5 codes
 * documented for updateState, so compare against them.
 */
package com.mivibex.bvpubc;

/**
 * 更新进度参数
 */
public class UpdateProgressParam {

    public static final int DOWNLOAD_STATUS_RUNNING = 1;
    public static final int DOWNLOAD_STATUS_SUCCESSFUL = 2;
    public static final int DOWNLOAD_STATUS_FAILED = 3;
    public static final int DOWNLOAD_STATUS_PAUSED = 4;
    public static final int DOWNLOAD_STATUS_PENDING = 5;
    /**
     * 更新状态   1-正在下载 2-下载完成 3-下载失败 4-下载暂停 5-即将下载
     */
    public int updateState;
    /**
     * 下载进度
     */
    public int progress;
}
