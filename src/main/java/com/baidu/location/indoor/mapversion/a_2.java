package com.baidu.location.indoor.mapversion;

import java.util.ArrayList;
import java.util.List;

/**
 * Sensor sample recorder. While recording is on, a(type, values, timestamp) keeps each sample;
 * b() tells whether it is on.
 */
public class a_2 {
    private static final int MAX_SAMPLES = 1000;
    private static boolean a = false;
    private static final List<float[]> c = new ArrayList<>();

    public static synchronized boolean b() {
        return a;
    }

    /** Keeps one sample as {type, timestamp in ms, values...}; the oldest goes once full. */
    public static synchronized void a(int type, float[] values, long timestampNs) {
        if (!a) {
            return;
        }
        float[] sample = new float[values.length + 2];
        sample[0] = type;
        sample[1] = timestampNs / 1000000f;
        System.arraycopy(values, 0, sample, 2, values.length);
        if (c.size() >= MAX_SAMPLES) {
            c.remove(0);
        }
        c.add(sample);
    }
}
