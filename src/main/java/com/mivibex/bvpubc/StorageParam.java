/*
 * Carries a single file name, with no other state or behaviour.
 */
package com.mivibex.bvpubc;

/**
 * 存储参数
 */
public class StorageParam {
    public String fileName;
}
