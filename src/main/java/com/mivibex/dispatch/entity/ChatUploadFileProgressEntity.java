/*
 * Carries one progress report for a chat file upload: a token, a progress number, the local file
 * path and the ChatMsgEntity being sent. It has the same shape as ChatDownloadMsgProgressEntity
 * without the nruPath, and it also offers a no-argument constructor and a toString.
 */
package com.mivibex.dispatch.entity;

public class ChatUploadFileProgressEntity {
    private int token;
    private int progress;
    private String localPath;
    private ChatMsgEntity entity;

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

    public ChatMsgEntity getEntity() {
        return entity;
    }

    public void setEntity(ChatMsgEntity entity) {
        this.entity = entity;
    }

    public ChatUploadFileProgressEntity(int token, int progress, String localPath, ChatMsgEntity entity) {
        this.token = token;
        this.progress = progress;
        this.localPath = localPath;
        this.entity = entity;
    }

    /**
     * Leaves token and progress at 0 and the path and entity null, so the setters must fill them
     * in.
     */
    public ChatUploadFileProgressEntity() {
    }

    /**
     * Embeds entity.toString(), so the output includes the full ChatMsgEntity text, or null when
     * no entity is set.
     */
    @Override
    public String toString() {
        return "ChatUploadFileProgressEntity{" +
                "token=" + token +
                ", progress=" + progress +
                ", localPath='" + localPath + '\'' +
                ", entity=" + entity +
                '}';
    }
}
