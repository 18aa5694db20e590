// Stand-in for ftp4j (it.sauronsoftware.ftp4j, not served by any registry): thrown when a directory listing could not be read.
package it.sauronsoftware.ftp4j;

public class FTPListParseException extends Exception {

    public FTPListParseException() {
        super();
    }

    public FTPListParseException(String message) {
        super(message);
    }

    public FTPListParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
