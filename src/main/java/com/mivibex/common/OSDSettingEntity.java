package com.mivibex.common;

/**
 * One OSD item being placed on the settings screen: its text and seek bar position.
 */
public class OSDSettingEntity {
    private String text;
    private int seekBarX;
    private int seekBarY;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getSeekBarX() {
        return seekBarX;
    }

    public void setSeekBarX(int seekBarX) {
        this.seekBarX = seekBarX;
    }

    public int getSeekBarY() {
        return seekBarY;
    }

    public void setSeekBarY(int seekBarY) {
        this.seekBarY = seekBarY;
    }
}
