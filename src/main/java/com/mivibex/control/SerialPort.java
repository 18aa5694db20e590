package com.mivibex.control;

import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A serial device (e.g. /dev/ttyS1) opened for reading and writing. The line settings (baud rate)
 * are those the device node is set to; the given baud rate is only logged.
 */
public class SerialPort {
    private static final String TAG = "SerialPort";

    private final RandomAccessFile mFile;
    private final FileInputStream mFileInputStream;
    private final FileOutputStream mFileOutputStream;

    /**
     * @throws IOException when the device cannot be opened for reading and writing
     */
    public SerialPort(File device, int baudrate, int flags) throws IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new IOException("no read/write access to " + device.getAbsolutePath());
        }
        mFile = new RandomAccessFile(device, "rw");
        FileDescriptor fd = mFile.getFD();
        mFileInputStream = new FileInputStream(fd);
        mFileOutputStream = new FileOutputStream(fd);
        Log.i(TAG, "open " + device.getAbsolutePath() + " baudrate=" + baudrate + " flags=" + flags);
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            mFile.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }
}
