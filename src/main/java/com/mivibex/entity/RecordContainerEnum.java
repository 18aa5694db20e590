/*
 * Lists the two container choices for recordings, MKV and MP4, with no extra behaviour.
 */
package com.mivibex.entity;

//视频容器类型枚举
public enum RecordContainerEnum {
    MKV,
    MP4,
}
