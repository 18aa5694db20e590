package com.mivibex.entity;

import java.io.File;

/**
 * A file in the FTP upload queue: the local file, its storage file type, and where it goes on
 * the server. remoteSize is what the server already holds of it, for a resumed upload.
 */
public class FTPUploadFileInfo {
    private File file;
    private int type;
    private String remotePath;
    private String remoteName;
    private long remoteSize;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public long getRemoteSize() {
        return remoteSize;
    }

    public void setRemoteSize(long remoteSize) {
        this.remoteSize = remoteSize;
    }
}
