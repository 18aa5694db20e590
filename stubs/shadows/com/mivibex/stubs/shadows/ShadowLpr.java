// Stand-in for the native plate recogniser behind com.mivibex.lpr.Lpr: the engine starts and
// finds the plates a frame's pixels carry, in this form (the luma plane of an NV21/NV12 frame, or
// the luma of an RGBA one):
// - the plate's box is a one-pixel outline of luma 224 or more, at least 16x10 pixels; the box
//   reported is the outline's corners;
// - its characters stand inside the outline from the left, one cell each: a grid of 2 x 8 squares
//   (side: the inner height / 8, the rows left over unread), read row by row, a square light
//   (mean luma over 128) a 1 bit; the 16 bits, first the highest, are the character's UTF-16 code;
//   the text ends at an all-dark cell or at the outline;
// - its confidence is how clearly the squares are drawn: the least distance of a square's mean
//   luma from 128, over 128;
// - its type is the plate's colour, the mean chroma over the box: the nearest of blue (0),
//   yellow (1), white (2, black ones too) and green (3), as the engine numbers them; -1 when none
//   is near.
// A frame without such a box gives no plates. The engine takes the height before the width and a
// format (4 NV12, 5 NV21); the app passes rotation 0, and frames are read as they come.
package com.mivibex.stubs.shadows;

import com.mivibex.lpr.Lpr;
import com.mivibex.lpr.bean.Plate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(Lpr.class)
public class ShadowLpr {
    private static final int FORMAT_NV12 = 4;
    private static final int WHITE = 224;
    /** Chroma (U, V) of the plate colours, by type. */
    private static final int[][] COLOURS = {{255, 107}, {0, 149}, {128, 128}, {44, 21}};
    private static final Map<Long, Integer> maxPlates = new HashMap<>();
    private static long nextHandle = 1;

    @Implementation
    protected static synchronized long nativeCreate(String modelDir, int detLevel, int maxNum) {
        maxPlates.put(nextHandle, maxNum);
        return nextHandle++;
    }

    @Implementation
    protected static synchronized Plate[] nativeRecognize(long handle, byte[] yuv, int height, int width, int rotation, int format) {
        int n = width * height;
        if (yuv.length < n * 3 / 2) {
            return null;
        }
        int[] y = new int[n];
        int[] u = new int[n];
        int[] v = new int[n];
        int uAt = format == FORMAT_NV12 ? 0 : 1;    // NV12 has U first, NV21 V first
        for (int i = 0; i < n; i++) {
            int c = n + (i / width / 2) * width + (i % width) / 2 * 2;
            y[i] = yuv[i] & 0xff;
            u[i] = yuv[c + uAt] & 0xff;
            v[i] = yuv[c + 1 - uAt] & 0xff;
        }
        return find(handle, y, u, v, width, height);
    }

    @Implementation
    protected static synchronized Plate[] nativeRecognizeRgba(long handle, byte[] rgba, int width, int height, int rotation, int flip) {
        int n = width * height;
        if (rgba.length < n * 4) {
            return null;
        }
        int[] y = new int[n];
        int[] u = new int[n];
        int[] v = new int[n];
        for (int i = 0; i < n; i++) {
            int r = rgba[4 * i] & 0xff;
            int g = rgba[4 * i + 1] & 0xff;
            int b = rgba[4 * i + 2] & 0xff;
            y[i] = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
            u[i] = (int) Math.round(128 - 0.169 * r - 0.331 * g + 0.5 * b);
            v[i] = (int) Math.round(128 + 0.5 * r - 0.419 * g - 0.081 * b);
        }
        return find(handle, y, u, v, width, height);
    }

    @Implementation
    protected static synchronized void nativeRelease(long handle) {
        maxPlates.remove(handle);
    }

    /** The plates whose boxes the luma plane outlines, top to bottom, at most maxNum. */
    private static Plate[] find(long handle, int[] y, int[] u, int[] v, int width, int height) {
        List<int[]> boxes = new ArrayList<>();
        List<Plate> plates = new ArrayList<>();
        int max = maxPlates.getOrDefault(handle, 0);
        for (int top = 0; top < height && plates.size() < max; top++) {
            for (int left = 0; left < width && plates.size() < max; left++) {
                if (y[top * width + left] < WHITE || inside(boxes, left, top)) {
                    continue;
                }
                int right = left;
                while (right + 1 < width && y[top * width + right + 1] >= WHITE) {
                    right++;
                }
                int bottom = top;
                while (bottom + 1 < height && y[(bottom + 1) * width + left] >= WHITE) {
                    bottom++;
                }
                if (right - left < 15 || bottom - top < 9 || !outlined(y, width, left, top, right, bottom)) {
                    continue;
                }
                boxes.add(new int[] {left, top, right, bottom});
                Plate plate = read(y, u, v, width, left, top, right, bottom);
                if (plate != null) {
                    plates.add(plate);
                }
            }
        }
        return plates.toArray(new Plate[0]);
    }

    private static boolean inside(List<int[]> boxes, int x, int y) {
        for (int[] b : boxes) {
            if (x >= b[0] && x <= b[2] && y >= b[1] && y <= b[3]) {
                return true;
            }
        }
        return false;
    }

    /** Whether the right and bottom sides of the box are light too. */
    private static boolean outlined(int[] y, int width, int left, int top, int right, int bottom) {
        for (int row = top; row <= bottom; row++) {
            if (y[row * width + right] < WHITE) {
                return false;
            }
        }
        for (int col = left; col <= right; col++) {
            if (y[bottom * width + col] < WHITE) {
                return false;
            }
        }
        return true;
    }

    /** The plate inside an outline, or null when no character is drawn in it. */
    private static Plate read(int[] y, int[] u, int[] v, int width, int left, int top, int right, int bottom) {
        int side = (bottom - top - 1) / 8;
        StringBuilder code = new StringBuilder();
        double clearest = 1;
        for (int cell = left + 1; cell + 2 * side <= right; cell += 2 * side) {
            int c = 0;
            for (int bit = 0; bit < 16; bit++) {
                double mean = mean(y, width, cell + (bit % 2) * side, top + 1 + (bit / 2) * side, side, side);
                c = c << 1 | (mean > 128 ? 1 : 0);
                clearest = Math.min(clearest, Math.abs(mean - 128) / 128);
            }
            if (c == 0) {
                break;
            }
            code.append((char) c);
        }
        if (code.length() == 0) {
            return null;
        }
        int w = right - left + 1;
        int h = bottom - top + 1;
        double mu = mean(u, width, left, top, w, h);
        double mv = mean(v, width, left, top, w, h);
        int type = -1;
        double nearest = 40;
        for (int t = 0; t < COLOURS.length; t++) {
            double d = Math.hypot(mu - COLOURS[t][0], mv - COLOURS[t][1]);
            if (d < nearest) {
                nearest = d;
                type = t;
            }
        }
        return new Plate(code.toString(), (float) clearest, type, left, top, right, bottom);
    }

    private static double mean(int[] plane, int width, int x, int y, int w, int h) {
        long sum = 0;
        for (int row = y; row < y + h; row++) {
            for (int col = x; col < x + w; col++) {
                sum += plane[row * width + col];
            }
        }
        return (double) sum / (w * h);
    }
}
