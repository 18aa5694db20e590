package com.mivibex.entity;

/**
 * One tile of the main grid: what it opens, its title, its icon and whether it can be pressed.
 */
public class SixPalaceItem {

    /**
     * Saved orders keep these names, so they must not be renamed.
     */
    public enum Type {
        LOGIN,
        FILE_SYNC,
        POC,
        FILE_REPLAY,
        RECORDING,
        SETTING,
        CONFIG,
        FILE_RETRIEVE,
        MAP,
        PREVIEW,
        ATTENDANCE,
        USB_DISK,
        TASK,
        APPS,
        BRAND,
        FACE_MANAGER,
        TRANSLATION
    }

    private final Type type;
    private String name;
    private int iconRes;
    // A tile is enabled unless told otherwise.
    private boolean enable = true;

    public SixPalaceItem(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
