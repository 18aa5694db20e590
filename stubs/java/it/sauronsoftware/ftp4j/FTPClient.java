// Stand-in for ftp4j (it.sauronsoftware.ftp4j, not served by any registry): the FTPClient members
// the app calls, handed on to commons-net's FTPClient. Keeps ftp4j's contract: connect before
// login, login before the other calls (IllegalStateException otherwise), a negative server reply
// throws FTPException with its code, passive binary transfers, logout (REIN) ends the user
// session but leaves the connection open, and disconnect closes it.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FTPClient {
    private static final int BUFFER_SIZE = 8192;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    private final Object lock = new Object();
    private boolean connected;
    private boolean authenticated;
    private volatile boolean transferAborted;
    private volatile InputStream transferIn;
    private volatile OutputStream transferOut;

    public FTPClient() {
        ftp.setControlEncoding("UTF-8");
    }

    public String[] connect(String host) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        return connect(host, 21);
    }

    public String[] connect(String host, int port) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        synchronized (lock) {
            if (connected) {
                throw new IllegalStateException("Client already connected to " + host + " on port " + port);
            }
            ftp.connect(host, port);
            int reply = ftp.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                String text = ftp.getReplyString();
                ftp.disconnect();
                throw new FTPException(reply, text);
            }
            connected = true;
            authenticated = false;
            return ftp.getReplyStrings();
        }
    }

    public void abortCurrentConnectionAttempt() {
        try {
            ftp.disconnect();
        } catch (IOException ignored) {
        }
    }

    public void login(String username, String password) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        synchronized (lock) {
            if (!connected) {
                throw new IllegalStateException("Client not connected");
            }
            authenticated = false;
            if (!ftp.login(username, password)) {
                throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            authenticated = true;
        }
    }

    /**
     * Ends the user session with REIN; the connection stays open.
     */
    public void logout() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        synchronized (lock) {
            checkAuthenticated();
            int reply = ftp.rein();
            authenticated = false;
            if (!FTPReply.isPositiveCompletion(reply)) {
                throw new FTPException(reply, ftp.getReplyString());
            }
        }
    }

    /**
     * Closes the connection, after telling the server QUIT if sendQuitCommand is true.
     */
    public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        synchronized (lock) {
            if (!connected) {
                throw new IllegalStateException("Client not connected");
            }
            if (sendQuitCommand) {
                int reply = ftp.quit();
                if (!FTPReply.isPositiveCompletion(reply)) {
                    throw new FTPException(reply, ftp.getReplyString());
                }
            }
            ftp.disconnect();
            connected = false;
            authenticated = false;
        }
    }

    public void createDirectory(String directoryName) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        synchronized (lock) {
            checkAuthenticated();
            if (!ftp.makeDirectory(directoryName)) {
                throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
            }
        }
    }

    public void changeDirectory(String path) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        synchronized (lock) {
            checkAuthenticated();
            if (!ftp.changeWorkingDirectory(path)) {
                throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
            }
        }
    }

    public void changeDirectoryUp() throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        synchronized (lock) {
            checkAuthenticated();
            if (!ftp.changeToParentDirectory()) {
                throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
            }
        }
    }

    public String currentDirectory() throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        synchronized (lock) {
            checkAuthenticated();
            String path = ftp.printWorkingDirectory();
            if (path == null) {
                throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
            }
            return path;
        }
    }

    public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException,
            FTPException, FTPDataTransferException, FTPAbortedException, FTPListParseException {
        return list(null);
    }

    public FTPFile[] list(String fileSpec) throws IllegalStateException, IOException, FTPIllegalReplyException,
            FTPException, FTPDataTransferException, FTPAbortedException, FTPListParseException {
        synchronized (lock) {
            checkAuthenticated();
            org.apache.commons.net.ftp.FTPFile[] files = fileSpec == null ? ftp.listFiles() : ftp.listFiles(fileSpec);
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
            }
            FTPFile[] result = new FTPFile[files.length];
            for (int i = 0; i < files.length; i++) {
                org.apache.commons.net.ftp.FTPFile f = files[i];
                if (f == null) {
                    throw new FTPListParseException("unreadable listing entry " + i);
                }
                int type = f.isDirectory() ? FTPFile.TYPE_DIRECTORY
                        : f.isSymbolicLink() ? FTPFile.TYPE_LINK : FTPFile.TYPE_FILE;
                Date date = f.getTimestamp() == null ? null : f.getTimestamp().getTime();
                result[i] = new FTPFile(f.getName(), f.getSize(), date, type);
            }
            return result;
        }
    }

    public String[] listNames() throws IllegalStateException, IOException, FTPIllegalReplyException,
            FTPException, FTPDataTransferException, FTPAbortedException, FTPListParseException {
        synchronized (lock) {
            checkAuthenticated();
            String[] names = ftp.listNames();
            if (names == null) {
                throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
            }
            return names;
        }
    }

    /**
     * Names in the current directory modified between from and to (both inclusive). The four int
     * arguments belong to the customised ftp4j build this method comes from, whose meaning is not
     * known here; this stand-in filters by the dates only.
     */
    public String[] filter(Date from, Date to, int arg0, int arg1, int arg2, int arg3)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException {
        FTPFile[] files;
        try {
            files = list();
        } catch (FTPListParseException e) {
            throw new FTPDataTransferException(e.getMessage(), e);
        }
        List<String> names = new ArrayList<>();
        for (FTPFile file : files) {
            Date date = file.getModifiedDate();
            if (date == null) {
                continue;
            }
            if ((from == null || !date.before(from)) && (to == null || !date.after(to))) {
                names.add(file.getName());
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Stores the file under its own name in the current remote directory.
     */
    public void upload(File file, FTPDataTransferListener listener) throws IllegalStateException,
            FileNotFoundException, IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        synchronized (lock) {
            checkAuthenticated();
            transferAborted = false;
            try (InputStream in = new FileInputStream(file)) {
                OutputStream out = ftp.storeFileStream(file.getName());
                if (out == null) {
                    throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
                }
                transfer(in, out, listener);
            }
        }
    }

    /**
     * Writes the remote file into localFile.
     */
    public void download(String remoteFileName, File localFile, FTPDataTransferListener listener)
            throws IllegalStateException, FileNotFoundException, IOException, FTPIllegalReplyException,
            FTPException, FTPDataTransferException, FTPAbortedException {
        synchronized (lock) {
            checkAuthenticated();
            transferAborted = false;
            try (OutputStream out = new FileOutputStream(localFile)) {
                InputStream in = ftp.retrieveFileStream(remoteFileName);
                if (in == null) {
                    throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
                }
                transfer(in, out, listener);
            }
        }
    }

    private void transfer(InputStream in, OutputStream out, FTPDataTransferListener listener)
            throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException,
            FTPAbortedException {
        transferIn = in;
        transferOut = out;
        if (listener != null) {
            listener.started();
        }
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                if (listener != null) {
                    listener.transferred(len);
                }
            }
            out.flush();
        } catch (IOException e) {
            closeQuietly(in);
            closeQuietly(out);
            if (transferAborted) {
                if (listener != null) {
                    listener.aborted();
                }
                throw new FTPAbortedException();
            }
            if (listener != null) {
                listener.failed();
            }
            throw new FTPDataTransferException("I/O error in data transfer", e);
        } finally {
            transferIn = null;
            transferOut = null;
        }
        // The data stream of the FTP side is closed before the server's final reply is read.
        closeQuietly(in);
        closeQuietly(out);
        if (!ftp.completePendingCommand()) {
            if (listener != null) {
                listener.failed();
            }
            throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
        }
        if (listener != null) {
            listener.completed();
        }
    }

    /**
     * Breaks off the running transfer from another thread; its listener is told aborted().
     */
    public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException, FTPIllegalReplyException {
        transferAborted = true;
        closeQuietly(transferIn);
        closeQuietly(transferOut);
        if (sendAborCommand) {
            ftp.abort();
        }
    }

    private void checkAuthenticated() {
        if (!connected) {
            throw new IllegalStateException("Client not connected");
        }
        if (!authenticated) {
            throw new IllegalStateException("Client not authenticated");
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
