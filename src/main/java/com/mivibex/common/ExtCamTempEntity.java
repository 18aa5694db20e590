package com.mivibex.common;

/**
 * One choice offered by an external camera: a pixel format, a frame size ("W*H") or a frame
 * interval ("num/den"). id is the format position, resolutionId the frame size position within it.
 */
public class ExtCamTempEntity {
    private int id;
    private int resolutionId;
    private String info;

    public ExtCamTempEntity(int id, int resolutionId, String info) {
        this.id = id;
        this.resolutionId = resolutionId;
        this.info = info;
    }

    public int getId() {
        return id;
    }

    public int getResolutionId() {
        return resolutionId;
    }

    public String getInfo() {
        return info;
    }
}
