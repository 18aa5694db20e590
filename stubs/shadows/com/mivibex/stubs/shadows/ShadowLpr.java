// Stand-in for the native plate recogniser behind com.mivibex.lpr.Lpr: the engine starts and
// reports the plates it is told it sees in the next frames (setSeenPlates).
package com.mivibex.stubs.shadows;

import com.mivibex.lpr.Lpr;
import com.mivibex.lpr.bean.Plate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(Lpr.class)
public class ShadowLpr {
    private static final List<Plate> seen = new ArrayList<>();
    private static long nextHandle = 1;

    /** The plates the engine finds in every following frame. */
    public static synchronized void setSeenPlates(Plate... plates) {
        seen.clear();
        for (Plate plate : plates) {
            seen.add(plate);
        }
    }

    @Implementation
    protected static synchronized long nativeCreate(String modelDir, int detLevel, int maxNum) {
        return nextHandle++;
    }

    @Implementation
    protected static synchronized Plate[] nativeRecognize(long handle, byte[] nv21, int width, int height, int rotation, int flip) {
        if (nv21.length < width * height * 3 / 2) {
            return null;
        }
        return seen.toArray(new Plate[0]);
    }

    @Implementation
    protected static synchronized Plate[] nativeRecognizeRgba(long handle, byte[] rgba, int width, int height, int rotation, int flip) {
        return seen.toArray(new Plate[0]);
    }

    @Implementation
    protected static void nativeRelease(long handle) {
    }

    @Resetter
    public static synchronized void reset() {
        seen.clear();
    }
}
