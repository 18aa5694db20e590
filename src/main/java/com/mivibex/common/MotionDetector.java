/*
 * Classifies the device as still or shaking from the variance of recent accelerometer magnitudes.
 * start registers this object at game rate and stop unregisters it; each reading's distance from
 * standard gravity goes into a four-slot ring buffer, and once at least three samples exist their
 * population variance is compared with a fixed threshold. The listener receives every amplitude
 * and variance, and a state callback only when the state flips.
 */
package com.mivibex.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class MotionDetector implements SensorEventListener {
    public enum MotionState { STILL, SHAKE }
    public interface MotionListener { void onStateChanged(MotionState state); void onData(float amplitude, float variance); }

    private static final int WINDOW_SIZE = 4;
    /**
     * Example: samples 0.00, 0.10, 0.00, 0.10 have mean 0.05 and variance 0.0025, above this
     * threshold, so SHAKE.
     */
    private static final float SLIGHT_THRESHOLD = 0.0015f; // 方差阈值

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final MotionListener listener;

    private final float[] window = new float[WINDOW_SIZE];
    private int index = 0;
    private boolean filled = false;
    private MotionState lastState = MotionState.STILL;

    public MotionDetector(Context context, MotionListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void start() {
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
        float ax = event.values[0];
        float ay = event.values[1];
        float az = event.values[2];
        float amplitude = (float) Math.sqrt(ax*ax + ay*ay + az*az);
        // Subtracting standard gravity leaves the deviation from rest, so a still device reads
        // near 0 in any orientation.
        amplitude = Math.abs(amplitude - 9.80665f);
        window[index] = amplitude;
        index = (index + 1) % WINDOW_SIZE;
        if (index == 0) filled = true;
        // 计算方差
        int count = filled ? WINDOW_SIZE : index;
        if (count < 3) return;
        float mean = 0f;
        for (int i = 0; i < count; i++) mean += window[i];
        mean /= count;
        float var = 0f;
        for (int i = 0; i < count; i++) {
            float d = window[i] - mean;
            var += d*d;
        }
        var /= count;

        MotionState state = var > SLIGHT_THRESHOLD ? MotionState.SHAKE : MotionState.STILL;
        // lastState advances only when a listener exists.
        if (listener != null) {
            listener.onData(amplitude, var);
            if (state != lastState) {
                lastState = state;
                listener.onStateChanged(state);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
}
