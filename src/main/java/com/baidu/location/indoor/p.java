/*
 * Receives sensor events for an owning o instance and writes the results into that owner's fields.
 * Accelerometer, gyroscope and orientation readings are each passed to a_2.a with tags 1, 4 and 5
 * when a.k is set and a_2.b() holds. Accelerometer readings also drive the a.n state. Orientation
 * readings fill the a.P ring buffer and, once the a.w counter reaches 20, update a.r and a.Q.
 */
package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.baidu.location.indoor.mapversion.a_2;

class p implements SensorEventListener {
    final o a;

    p(o owner) {
        a = owner;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float[] gravityRemoved;
        double magnitude;
        int type = sensorEvent.sensor.getType();
        // 1: accelerometer, 3: orientation, 4: gyroscope
        if (type == 1) {
            // The event array is copied, and a.q gets its own second copy, so a.q does not share
            // the array passed on below.
            float[] accel = sensorEvent.values.clone();
            a.q = accel.clone();
            if (a.k && a_2.b()) {
                a_2.a(1, accel, sensorEvent.timestamp);
            }
            gravityRemoved = o.access$6700(a, accel[0], accel[1], accel[2]);
            // The counter keeps growing, so after the first 20 readings every later reading is
            // checked.
            if (++a.v >= 20) {
                // Squared length of the three values: the limits below compare squares, so 4.0
                // means length 2 and 0.01 means length 0.1.
                magnitude = gravityRemoved[0] * gravityRemoved[0] + gravityRemoved[1] * gravityRemoved[1] + gravityRemoved[2] * gravityRemoved[2];
                // Two limits give hysteresis. n becomes 1 only above 4.0 and returns to 0 only
                // below 0.01, so a squared value of 1.0 leaves n unchanged.
                if (a.n == 0) {
                    if (magnitude > 4.0d) {
                        a.n = 1;
                    }
                } else if (magnitude < 0.01f) {
                    a.n = 0;
                }
            }
        } else if (type != 3) {
            if (type == 4) {
                float[] gyro = sensorEvent.values.clone();
                if (a.k && a_2.b()) {
                    a_2.a(4, gyro, sensorEvent.timestamp);
                }
            }
        } else {
            float[] orientation = sensorEvent.values.clone();
            if (a.k && a_2.b()) {
                a_2.a(5, orientation, sensorEvent.timestamp);
            }
            // Ring buffer of the first orientation component
            a.P[a.O] = orientation[0];
            a.O = a.O + 1;
            // O wraps to 0 on reaching N, so P must hold at least N entries.
            if (a.O == a.N) {
                a.O = 0;
            }
            if (++a.w >= 20) {
                a.Q = a.i();
                if (!a.Q) {
                    a.d.unregisterListener(a.b, a.h);
                }
                // Only the first component goes through the owner helper, with its previous value
                // and weight 0.7; the other two are copied as read.
                a.r[0] = o.access$5800(a, a.r[0], orientation[0], 0.7d);
                a.r[1] = orientation[1];
                a.r[2] = orientation[2];
            }
        }
    }
}
