package com.mivibex.sync;

import java.io.File;

/**
 * A file waiting in the platform upload queue and its storage file type.
 */
public class UploadFileAndTypeEntity {
    private File uploadFile;
    private int upLoadType;

    public File getUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(File uploadFile) {
        this.uploadFile = uploadFile;
    }

    public int getUpLoadType() {
        return upLoadType;
    }

    public void setUpLoadType(int upLoadType) {
        this.upLoadType = upLoadType;
    }
}
