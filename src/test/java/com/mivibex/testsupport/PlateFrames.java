package com.mivibex.testsupport;

/**
 * Draws a plate into an NV21 camera frame in the form the plate recogniser's stand-in reads: a
 * light outline, the characters inside as cells of 2 x 8 squares (their UTF-16 codes, the highest
 * bit first), and the plate's colour in the chroma over the box.
 */
public final class PlateFrames {
    /** Side of one square, in pixels. */
    private static final int SIDE = 4;

    private PlateFrames() {
    }

    /** Draws a plate at (left, top); dark and light are the lumas its squares are drawn in. */
    public static void draw(byte[] nv21, int width, int height, String code, int rgb, int left, int top, int dark, int light) {
        int right = left + code.length() * 2 * SIDE + 1;
        int bottom = top + 8 * SIDE + 1;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                boolean outline = y == top || y == bottom || x == left || x == right;
                int luma = outline ? 255 : dark;
                if (!outline) {
                    int cell = (x - left - 1) / (2 * SIDE);
                    int bit = (y - top - 1) / SIDE * 2 + (x - left - 1) % (2 * SIDE) / SIDE;
                    luma = (code.charAt(cell) >> (15 - bit) & 1) == 1 ? light : dark;
                }
                nv21[y * width + x] = (byte) luma;
                int r = rgb >> 16 & 0xff;
                int g = rgb >> 8 & 0xff;
                int b = rgb & 0xff;
                int c = width * height + y / 2 * width + x / 2 * 2;
                nv21[c] = (byte) clamp(128 + 0.5 * r - 0.419 * g - 0.081 * b);
                nv21[c + 1] = (byte) clamp(128 - 0.169 * r - 0.331 * g + 0.5 * b);
            }
        }
    }

    /** Draws a plate cleanly, in black and white squares. */
    public static void draw(byte[] nv21, int width, int height, String code, int rgb, int left, int top) {
        draw(nv21, width, height, code, rgb, left, top, 0, 255);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
