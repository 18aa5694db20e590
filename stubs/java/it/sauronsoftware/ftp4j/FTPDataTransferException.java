// Stand-in for ftp4j (it.sauronsoftware.ftp4j, not served by any registry): thrown when a data transfer broke off.
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {

    public FTPDataTransferException() {
        super();
    }

    public FTPDataTransferException(String message) {
        super(message);
    }

    public FTPDataTransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
