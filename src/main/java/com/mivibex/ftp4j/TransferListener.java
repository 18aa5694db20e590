package com.mivibex.ftp4j;

/**
 * Told about one FTP upload or download. transferred gets the size of each chunk, not a running
 * total. completed gets the result: 0 done, 1 failed, 2 aborted.
 */
public interface TransferListener {

    void started();

    void transferred(int length);

    void completed(int result);
}
