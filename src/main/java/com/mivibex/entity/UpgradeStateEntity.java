package com.mivibex.entity;

/**
 * State of a remote upgrade, read back by the platform's status query: download percent (-1 when
 * none or failed), error code (0 when none) and the downloaded package's path.
 */
public class UpgradeStateEntity {
    private int downloadPercent = -1;
    private int error;
    private String szApkPath = "";

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getSzApkPath() {
        return szApkPath;
    }

    public void setSzApkPath(String szApkPath) {
        this.szApkPath = szApkPath;
    }
}
