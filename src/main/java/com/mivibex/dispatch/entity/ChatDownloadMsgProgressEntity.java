/*
 * Carries one progress report for a chat message download: a token, a progress number, a local
 * path, an nruPath and the ChatMsgEntity it belongs to. All five fields are set by the constructor
 * and can be replaced later through the setters. The class checks nothing, so null paths and any
 * progress value pass through as given.
 */
package com.mivibex.dispatch.entity;

public class ChatDownloadMsgProgressEntity {
    private int token;
    private int progress;
    private String localPath;
    private String nruPath;
    private ChatMsgEntity entity;

    /**
     * There is no no-argument constructor, so every instance starts with all five values supplied
     * by the caller.
     */
    public ChatDownloadMsgProgressEntity(int token, int progress, String localPath, String nruPath, ChatMsgEntity entity) {
        this.token = token;
        this.progress = progress;
        this.localPath = localPath;
        this.nruPath = nruPath;
        this.entity = entity;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getNruPath() {
        return nruPath;
    }

    public void setNruPath(String nruPath) {
        this.nruPath = nruPath;
    }

    public ChatMsgEntity getEntity() {
        return entity;
    }

    public void setEntity(ChatMsgEntity entity) {
        this.entity = entity;
    }
}
