/*
 * Video stream type codes for storage, preview and picture streams.
 */
package com.mivibex.adapter;

public class BVCU_ENCODERSTREAMTYPE {

    public static final int BVCU_ENCODERSTREAMTYPE_STORAGE = (0x00);        // 视频流类型：存储视频流
    public static final int BVCU_ENCODERSTREAMTYPE_PREVIEW = (0x01);        // 视频流类型：预览视频流
    public static final int BVCU_ENCODERSTREAMTYPE_PICTURE = (0x02);        // 视频流类型：图片预览视频流
    /**
     * As an int literal, 0xffffffff equals -1, so the invalid marker compares equal to -1.
     */
    public static final int BVCU_ENCODERSTREAMTYPE_INVALID = (0xffffffff);  // 视频流类型：无效码流类型
}
