package com.mivibex.ftp4j;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 * Thin wrapper around one ftp4j FTPClient. Every call shares that client's connection and working
 * directory, so connect must come before login and login before directory and transfer calls;
 * ftp4j throws IllegalStateException when they are called out of order.
 */
public class Ftp4J {

    private FTPClient mFtpClient;

    public Ftp4J() {
        mFtpClient = new FTPClient();
    }

    /**
     * Login to FTP server.
     * 登录到ftp服务器.
     * @param user
     * @param pwd
     * @throws IllegalStateException
     * @throws IOException
     * @throws FTPIllegalReplyException
     * @throws FTPException
     */
    public void login(String user, String pwd) throws IllegalStateException,
            IOException, FTPIllegalReplyException, FTPException {
        mFtpClient.login(user, pwd);
    }

    /**
     * Connect to remote FTP server.
     * 连接到远端FTP服务器
     * @param host
     * @param port
     * @throws IllegalStateException
     * @throws IOException
     * @throws FTPIllegalReplyException
     * @throws FTPException
     */
    public void connect(String host, int port) throws IllegalStateException,
            IOException, FTPIllegalReplyException, FTPException {
        mFtpClient.connect(host, port);
    }

    /**
     * Create a directory on remote server.
     * 创建远端目录
     * @param dir
     * @throws IllegalStateException
     * @throws IOException
     * @throws FTPIllegalReplyException
     * @throws FTPException
     */
    public void createDirectory(String dir) throws IllegalStateException,
            IOException, FTPIllegalReplyException, FTPException {
        // A relative dir is created under the current remote directory.
        mFtpClient.createDirectory(dir);
    }

    /**
     * Change directory to parent directory.
     * 转换到上层目录
     * @throws IllegalStateException
     * @throws IOException
     * @throws FTPIllegalReplyException
     * @throws FTPException
     */
    public void changeDirectoryUp() throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        // Moves the working directory used by list(), listNames() and upload.
        mFtpClient.changeDirectoryUp();
    }

    /**
     * Change current directory.
     * 转换目录
     * @param remotePath
     * @throws IllegalStateException
     * @throws IOException
     * @throws FTPIllegalReplyException
     * @throws FTPException
     */
    public void changeDirectory(String remotePath)
            throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        mFtpClient.changeDirectory(remotePath);
    }

    /**
     * Filter file names on remote server by the given dates and parameters.
     * @throws IllegalStateException
     * @throws IOException
     * @throws FTPIllegalReplyException
     * @throws FTPException
     */
    public String[] filter(Date date, Date date1, int i, int i1, int i2, int i3) throws IllegalStateException,
            IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException  {
        return mFtpClient.filter(date, date1, i, i1, i2, i3);
    }

    /**
     * Get files information in the current working directory on remote server.
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws FTPIllegalReplyException
     * @throws FTPException
     * @throws FTPDataTransferException
     * @throws FTPAbortedException
     * @throws FTPListParseException
     */
    public FTPFile[] list() throws IllegalStateException,
            IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException, FTPListParseException {
        // ftp4j parses the LIST reply, so a server listing format it does not recognise ends in
        // FTPListParseException.
        return mFtpClient.list();
    }

    /**
     * Get files information in special directory on remote server.
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws FTPIllegalReplyException
     * @throws FTPException
     * @throws FTPDataTransferException
     * @throws FTPAbortedException
     * @throws FTPListParseException
     */
    public FTPFile[] list(String path) throws IllegalStateException,
            IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException, FTPListParseException {
        // The path is resolved by the server against the current remote directory.
        return mFtpClient.list(path);
    }

    /**
     * Get filenames in the current working directory on remote server.
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws FTPIllegalReplyException
     * @throws FTPException
     * @throws FTPDataTransferException
     * @throws FTPAbortedException
     * @throws FTPListParseException
     */
    public String[] listNames() throws IllegalStateException,
            IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException, FTPListParseException {
        // Names only, from NLST, so no list parsing happens here.
        return mFtpClient.listNames();
    }

    /**
     * Get current directory on remote server.
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws FTPIllegalReplyException
     * @throws FTPException
     */
    public String currentDirectory() throws IllegalStateException,
            IOException, FTPIllegalReplyException, FTPException {
        return mFtpClient.currentDirectory();
    }

    /**
     * Upload file
     * @param file
     * @throws IllegalStateException
     * @throws FileNotFoundException
     * @throws IOException
     * @throws FTPIllegalReplyException
     * @throws FTPException
     * @throws FTPDataTransferException
     * @throws FTPAbortedException
     */
    public void upload(File file, TransferListener listener)
            throws IllegalStateException, FileNotFoundException, IOException,
            FTPIllegalReplyException, FTPException, FTPDataTransferException,
            FTPAbortedException {
        // ftp4j stores the file under its local name in the current remote directory. listener may
        // be null because the adapter checks it.
        mFtpClient.upload(file, new TransferListenerAdapter(listener));
    }

    /**
     * Download
     * @param remotePath
     * @param file
     * @throws IllegalStateException
     * @throws FileNotFoundException
     * @throws IOException
     * @throws FTPIllegalReplyException
     * @throws FTPException
     * @throws FTPDataTransferException
     * @throws FTPAbortedException
     */
    public void download(String remotePath, File file, TransferListener listener)
            throws IllegalStateException, FileNotFoundException, IOException,
            FTPIllegalReplyException, FTPException, FTPDataTransferException,
            FTPAbortedException {
        // remotePath is resolved against the current remote directory; the bytes are written into
        // the local file.
        mFtpClient.download(remotePath, file, new TransferListenerAdapter(listener));
    }

    /**
     * Abort current data transfer.
     * 打断数据传输
     * @throws IOException
     * @throws FTPIllegalReplyException
     */
    public void abortTransfer() throws IOException, FTPIllegalReplyException {
        // false closes the data connection without sending ABOR to the server. The listener is
        // then told through aborted, i.e. completed(2).
        mFtpClient.abortCurrentDataTransfer(false);
    }

    /**
     * Abort current connection attempt.
     * 打断当前连接尝试
     * @throws IOException
     * @throws FTPIllegalReplyException
     */
    public void abortConnection() throws IOException, FTPIllegalReplyException {
        // Meant to be called from another thread while connect is still blocking.
        mFtpClient.abortCurrentConnectionAttempt();
    }

    /**
     * Logout from remote server.
     * 从远端退出
     * @throws IllegalStateException
     * @throws IOException
     * @throws FTPIllegalReplyException
     * @throws FTPException
     */
    public void logout() throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException {
        // Ends the login, then closes the control connection, so the next connect starts afresh.
        try {
            mFtpClient.logout();
        } finally {
            mFtpClient.disconnect(false);
        }
    }
}
