package com.mivibex.filecleanup.entity;

import java.io.File;

/**
 * One file in the clean-up list and whether it is chosen for deletion.
 */
public class FileDeleteEntity {

    private File file;
    private boolean select = false;

    public FileDeleteEntity(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Flips the selection and returns the new state.
     */
    public boolean changeSelect() {
        select = !select;
        return select;
    }
}
