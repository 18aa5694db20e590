package com.mivibex.carlicenseplate;

/**
 * One preview frame (NV21) queued for the plate recognition loop.
 */
public class CarPrepareSaveEntity {

    private byte[] data;

    public CarPrepareSaveEntity(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
