/*
 * Holds FTP upload switches as a mutable bean with plain getters and setters and no checks between
 * fields.
 */
package com.mivibex.entity;

/**
 * FTP 上传配置
 */
public class FTPSetting {

    // 自动上传
    private boolean autoUpload;

    /**
     * Starts true, as does transPauseUpload; autoUpload, onlyWifiUpload and syncDelete start
     * false.
     */
    private boolean autoReUpload = true;

    // 只允许wifi上传
    private boolean onlyWifiUpload;

    // 允许断点续传
    private boolean transPauseUpload = true;

    //云端同步删除文件使能
    private boolean syncDelete;

    public boolean isAutoUpload() {
        return autoUpload;
    }

    public void setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
    }

    public boolean isAutoReUpload() {
        return autoReUpload;
    }

    public void setAutoReUpload(boolean autoReUpload) {
        this.autoReUpload = autoReUpload;
    }

    public boolean isOnlyWifiUpload() {
        return onlyWifiUpload;
    }

    public void setOnlyWifiUpload(boolean onlyWifiUpload) {
        this.onlyWifiUpload = onlyWifiUpload;
    }

    public boolean isTransPauseUpload() {
        return transPauseUpload;
    }

    public void setTransPauseUpload(boolean transPauseUpload) {
        this.transPauseUpload = transPauseUpload;
    }

    public boolean isSyncDelete() {
        return syncDelete;
    }

    /**
     * Stores the flag only; nothing here acts on it.
     */
    public void setSyncDelete(boolean syncDelete) {
        this.syncDelete = syncDelete;
    }
}
