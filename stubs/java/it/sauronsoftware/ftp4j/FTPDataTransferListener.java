// Stand-in for ftp4j (it.sauronsoftware.ftp4j, not served by any registry): told about one upload
// or download. transferred gets the size of each chunk, not a running total.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
