// Stand-in for ftp4j (it.sauronsoftware.ftp4j, not served by any registry): thrown when the control connection gave a reply that is not valid FTP.
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {

    public FTPIllegalReplyException() {
        super();
    }

    public FTPIllegalReplyException(String message) {
        super(message);
    }

    public FTPIllegalReplyException(String message, Throwable cause) {
        super(message, cause);
    }
}
