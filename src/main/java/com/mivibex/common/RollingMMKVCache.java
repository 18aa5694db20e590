/*
 * Keeps string pairs in a ring of maxFileCount MMKV files named prefix_0, prefix_1 and so on. It
 * writes to one current file, and when that file is full it clears the next file in the ring and
 * writes there, dropping the oldest data. The current index is kept in a separate prefix_meta
 * file, so a restart resumes on the same file. Reads try the current file and then older files
 * newest first, copying any hit forward. MMKV must be initialized before construction.
 */
package com.mivibex.common;

import android.util.Log;

import com.tencent.mmkv.MMKV;

public class RollingMMKVCache {
    private final String TAG = getClass().getSimpleName();
    private static final String KEY_CURRENT_INDEX = "meta_current_index";
    
    private final String filePrefix;
    private final int maxFileCount;
    private final long maxFileSize;
    
    // 元数据存储，用于记录当前指向的文件序号
    private final MMKV metaKV;
    private int currentIndex;
    private MMKV currentMMKV;

    public RollingMMKVCache(String filePrefix, int maxFileCount, long maxFileSize) {
        this.filePrefix = filePrefix;
        this.maxFileCount = maxFileCount;
        this.maxFileSize = maxFileSize;

        // 1. 初始化元数据文件
        this.metaKV = MMKV.mmkvWithID(filePrefix + "_meta");
        this.currentIndex = metaKV.decodeInt(KEY_CURRENT_INDEX, 0);
        Log.i(TAG, "currentIndex = " + currentIndex);

        // 2. 打开当前正在使用的存储文件
        this.currentMMKV = MMKV.mmkvWithID(getFileName(currentIndex));
        
        // 启动检查：如果当前文件已超过最大体积，强制滚动一次
        if (currentMMKV.totalSize() > maxFileSize) {
            // Startup rotates only when the file is strictly larger than the limit, while put
            // rotates at or above it.
            rotateToNextFile();
        }
    }

    /**
     * 存入数据
     * @param key    数据key
     * @param value  数据内容
     */
    public synchronized void put(String key, String value) {
        if (key == null || value == null) return;

        // 1. 检查是否需要滚动文件
        if (currentMMKV.totalSize() >= maxFileSize) {
            // Size is checked before writing, so a file can exceed the limit by the last value
            // written.
            rotateToNextFile();
        }

        // 2. 写入 MMKV
        currentMMKV.encode(key, value);
    }

    /**
     * 获取数据（查询）
     * @param key    数据key
     * @return       数据内容
     */
    public synchronized String get(String key) {
        if (key == null) return null;

        // 1. 优先查找当前正在写入的文件 (热数据)
        if (currentMMKV.containsKey(key)) {
            return currentMMKV.decodeString(key);
        }

        // 2. 回溯查找旧文件 (冷数据)
        // 创建一个副本来遍历，避免干扰 currentIndex
        int searchIndex = currentIndex;
        
        // 只需要查找 maxFileCount - 1 个旧文件
        for (int i = 0; i < maxFileCount - 1; i++) {
            // 向后移动一位 (0 -> 2 -> 1) 逻辑就是 index - 1，需处理负数
            searchIndex--;
            // E.g. with 3 files and current index 0, the search visits file 2 and then file 1.
            if (searchIndex < 0) {
                searchIndex = maxFileCount - 1;
            }

            String filePath = getFileName(searchIndex);
            MMKV oldMMKV = MMKV.mmkvWithID(filePath);

            if (oldMMKV.containsKey(key)) {
                // The copy goes through put, which may rotate and clear the next file; the value
                // is already in memory by then.
                String data = oldMMKV.decodeString(key);
                // 3. 数据回流机制：找到数据后，立刻复制到当前文件
                // 这样下次就能直接命中热数据
                this.put(key, data);
                Log.d(TAG, "Hot data promoted: " + key + " from " + filePath);
                return data;
            }
        }

        return null; // 所有文件都没找到
    }

    /**
     * 核心调度：滚动到下一个文件
     */
    private void rotateToNextFile() {
        // 计算下一个序号：0->1, 1->2, 2->0
        int nextIndex = (currentIndex + 1) % maxFileCount;
        // maxFileCount must be at least 1, because the modulo above divides by it.
        String nextFileName = getFileName(nextIndex);

        Log.i(TAG, "File full (" + currentMMKV.totalSize() + "B), rotating to: " + nextFileName);

        // [关键] 清空即将重用的文件 (覆盖最老的数据)
        MMKV.removeStorage(nextFileName);

        // 更新状态
        currentIndex = nextIndex;
        metaKV.encode(KEY_CURRENT_INDEX, currentIndex);
        
        // 重新加载新文件(此时文件刚被清空，相当于重新创建)
        currentMMKV = MMKV.mmkvWithID(nextFileName);
    }

    private String getFileName(int index) {
        // 生成文件名：前缀_序号
        return filePrefix + "_" + index;
    }

    // 计算所有缓存文件的总存储容量
    public long calculateTotalCacheSize() {
        // Sums only the data files, not the meta file, and opens every file in the ring on each
        // call.
        long total = 0;
        for (int i = 0; i < maxFileCount; i++) {
            total += MMKV.mmkvWithID(getFileName(i)).totalSize();
        }
        return total;
    }
}
