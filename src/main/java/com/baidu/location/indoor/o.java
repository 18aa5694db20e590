package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Indoor motion and heading tracker. Its listener p keeps the latest acceleration (q), whether
 * the device moves (n), a ring of N headings (P, position O) and the smoothed orientation (r).
 * Samples go to the recorder mapversion.a_2 while k is set.
 */
class o {
    final SensorManager d;
    final SensorEventListener b;
    final Sensor h;
    boolean k = false;
    float[] q = new float[3];
    float[] r = new float[3];
    int v = 0;
    int w = 0;
    int n = 0;
    final int N = 20;
    final float[] P = new float[N];
    int O = 0;
    boolean Q = true;
    /** Gravity estimate for the high-pass filter of the acceleration. */
    private final float[] s = new float[3];

    o(Context context) {
        d = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        b = new p(this);
        h = d.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        d.registerListener(b, d.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        d.registerListener(b, d.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
        d.registerListener(b, h, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * True while the heading sensor still reports changing values; a ring of identical headings
     * means the sensor gives nothing usable.
     */
    boolean i() {
        for (int idx = 1; idx < N; idx++) {
            if (P[idx] != P[0]) {
                return true;
            }
        }
        return false;
    }

    /** Acceleration without gravity: a low-pass filter tracks gravity, the rest is returned. */
    static float[] access$6700(o owner, float x, float y, float z) {
        final float alpha = 0.8f;
        owner.s[0] = alpha * owner.s[0] + (1 - alpha) * x;
        owner.s[1] = alpha * owner.s[1] + (1 - alpha) * y;
        owner.s[2] = alpha * owner.s[2] + (1 - alpha) * z;
        return new float[]{x - owner.s[0], y - owner.s[1], z - owner.s[2]};
    }

    /**
     * Smooths a heading in degrees: weight of the previous value, the rest from the new one,
     * across the 0/360 wrap.
     */
    static float access$5800(o owner, float previous, float current, double weight) {
        double diff = current - previous;
        if (diff > 180) {
            diff -= 360;
        } else if (diff < -180) {
            diff += 360;
        }
        double result = previous + (1 - weight) * diff;
        if (result < 0) {
            result += 360;
        } else if (result >= 360) {
            result -= 360;
        }
        return (float) result;
    }
}
