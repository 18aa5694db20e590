/*
 * Reads a USB device's bulk IN endpoint on its own thread and appends each full-size transfer to
 * the shared GALNORIA ts buffer until lib.capturing turns false. Interface 0 is claimed before
 * reading. Afterwards it is released, the connection is closed and the buffers are freed under
 * cleanupLock. Transfers of any other length are dropped and, while encoding is enabled, reset
 * lib.timestamp to -1.
 */
package com.galnoria.jar;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

final class CaptureThread extends Thread {
    final GALNORIA lib;

    private CaptureThread(GALNORIA lib) {
        this.lib = lib;
    }

    /**
     * The byte parameter only selects this constructor; its value is not used.
     */
    CaptureThread(GALNORIA lib, byte ignored) {
        this(lib);
    }

    @Override
    public final void run() {
        // Without a device the thread only logs and returns, leaving the connection untouched.
        if (lib.usbDevice != null) {
            int length;
            boolean hasEndpoint = false;
            UsbEndpoint usbEndpoint = null;
            UsbInterface usbInterface = lib.usbDevice.getInterface(0);
            lib.connection.claimInterface(usbInterface, true);
            GALNORIA.prepareCapture(lib);
            length = usbInterface.getEndpointCount();
            // Look for a bulk IN endpoint
            for (int i = 0; i < length; i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                // If several endpoints match, the last one found is used.
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    hasEndpoint = true;
                    usbEndpoint = endpoint;
                }
            }
            if (!hasEndpoint) {
                if (GALNORIA.debug) {
                    Log.d("eMPIA Lib", "Cann't find bulk endpoint!!!");
                }
                GALNORIA.onNoBulkEndpoint(lib);
            }
            byte[] buffer = new byte[GALNORIA.transferSize];
            while (lib.capturing) {
                // Waits up to 5000 ms per transfer; a timeout or error returns a negative length
                // and takes the else branch.
                length = lib.connection.bulkTransfer(usbEndpoint, buffer, buffer.length, 5000);
                if (length == GALNORIA.transferSize) {
                    synchronized (GALNORIA.tsBufLock) {
                        // The check runs before the copy, so a position just below tsBufCapacity
                        // is still used and the copy can reach up to one transfer past it; tsBuf
                        // must be long enough for that.
                        if (lib.tsBufPos >= GALNORIA.tsBufCapacity) {
                            lib.tsBufPos = 0;
                            if (GALNORIA.debug) {
                                Log.d("eMPIA Lib", "ts_buf Overflow!!!");
                            }
                        }
                        // If tsBuf has already been released, the NullPointerException is caught
                        // and logged, and the block is dropped without advancing the position.
                        try {
                            System.arraycopy(buffer, 0, lib.tsBuf, lib.tsBufPos, length);
                            GALNORIA owner = lib;
                            owner.tsBufPos += length;
                        } catch (NullPointerException e) {
                            if (GALNORIA.debug) {
                                Log.d("eMPIA Lib", "ts_buf = null !!!");
                            }
                        }
                    }
                } else {
                    if (GALNORIA.debug) {
                        Log.d("eMPIA Lib", "length != 16360, length : " + length);
                    }
                    if (lib.encodeEnabled) {
                        // The reset happens under timestampLock, and only while encoding is
                        // enabled.
                        synchronized (GALNORIA.timestampLock) {
                            lib.timestamp = -1;
                        }
                    }
                }
            }
            // Cleanup runs only after capturing is cleared. The interface is fetched again by
            // index 0, the same one claimed at the start.
            lib.connection.releaseInterface(lib.usbDevice.getInterface(0));
            lib.connection.close();
            synchronized (GALNORIA.cleanupLock) {
                GALNORIA.releaseBuffers(lib);
            }
            if (GALNORIA.debug) {
                Log.d("eMPIA Lib", "CaptureThread , clean memory");
            }
        } else if (GALNORIA.debug) {
            Log.d("eMPIA Lib", "Cann't find eMPIA device!!!");
        }
    }
}
