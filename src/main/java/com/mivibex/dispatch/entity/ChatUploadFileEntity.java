package com.mivibex.dispatch.entity;

/**
 * The answer to one chat file upload: the upload token, the server path and file ID, the
 * local path that was sent, and the state (0 success, 1 failure).
 */
public class ChatUploadFileEntity {
    private int token;
    private String path;
    private String ID;
    private String localPath;
    private int state;

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
