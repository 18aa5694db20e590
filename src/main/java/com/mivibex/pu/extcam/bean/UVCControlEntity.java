/*
 * Plain holder for a USB camera's descriptor, vendor and product IDs, serial and UAC flag.
 */
package com.mivibex.pu.extcam.bean;

public class UVCControlEntity {
    public int fd;
    public int vendorId;
    public int productId;
    public String serialNumber;
    public int openUAC;

    @Override
    public String toString() {
        // Leaves serialNumber and openUAC out of the text.
        return "fd = " + fd + "; vendorId = " + vendorId + "; productId = " + productId;
    }
}
