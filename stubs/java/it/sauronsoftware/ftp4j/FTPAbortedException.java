// Stand-in for ftp4j (it.sauronsoftware.ftp4j, not served by any registry): thrown when a data transfer was aborted on request.
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {

    public FTPAbortedException() {
        super();
    }

    public FTPAbortedException(String message) {
        super(message);
    }

    public FTPAbortedException(String message, Throwable cause) {
        super(message, cause);
    }
}
