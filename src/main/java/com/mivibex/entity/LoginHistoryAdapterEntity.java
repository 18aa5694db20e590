package com.mivibex.entity;

/**
 * One row of the login history list: the server text shown, the alias the user gave it, and
 * whether the row is ticked.
 */
public class LoginHistoryAdapterEntity {
    private String text;
    private String serverAlias;
    private boolean selected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getServerAlias() {
        return serverAlias;
    }

    public void setServerAlias(String serverAlias) {
        this.serverAlias = serverAlias;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
