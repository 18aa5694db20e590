package com.mivibex.entity;

import java.util.Objects;

/**
 * FTP server settings, saved as JSON under "mcp.ftp.param". Two params are equal when every
 * field is, which tells FTPManager whether its open session still fits the settings.
 */
public class FTPParam {
    private String serverIPAddr;
    private int serverPort;
    private String username;
    private String password;
    // Remote folder the uploads go to, ending with "/" or empty.
    private String filePath;

    public String getServerIPAddr() {
        return serverIPAddr;
    }

    public void setServerIPAddr(String serverIPAddr) {
        this.serverIPAddr = serverIPAddr;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FTPParam)) {
            return false;
        }
        FTPParam that = (FTPParam) o;
        return serverPort == that.serverPort
                && Objects.equals(serverIPAddr, that.serverIPAddr)
                && Objects.equals(username, that.username)
                && Objects.equals(password, that.password)
                && Objects.equals(filePath, that.filePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverIPAddr, serverPort, username, password, filePath);
    }
}
