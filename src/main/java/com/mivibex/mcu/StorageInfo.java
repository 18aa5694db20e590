package com.mivibex.mcu;

import android.os.Environment;

/**
 * One storage volume: its root path, mount state, whether it can be removed, and its sizes in bytes.
 */
public class StorageInfo {
    private final String path;
    private String state;
    private boolean removable;
    private long totalSize;
    private long remainSize;

    public StorageInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getRemainSize() {
        return remainSize;
    }

    public void setRemainSize(long remainSize) {
        this.remainSize = remainSize;
    }
}
