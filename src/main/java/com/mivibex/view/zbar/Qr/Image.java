package com.mivibex.view.zbar.Qr;

/**
 * A camera frame or picture to scan for codes: width x height pixels in the given format. Only
 * "Y800" (also called "GREY") is read: one luminance byte per pixel, row after row; a YUV frame
 * whose luminance plane comes first can be passed as it is.
 */
public class Image {

    private final int width;
    private final int height;
    private final String format;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
