package com.mivibex.common;

/**
 * One choice offered by an external camera: a pixel format, a frame size ("W*H") or a frame
 * interval ("num/den"). id is the format position, j the frame size position within it.
 */
public class ExtCamTempEntity {
    private int id;
    private int j;
    private String info;

    public ExtCamTempEntity(int id, int j, String info) {
        this.id = id;
        this.j = j;
        this.info = info;
    }

    public int getId() {
        return id;
    }

    public int getJ() {
        return j;
    }

    public String getInfo() {
        return info;
    }
}
