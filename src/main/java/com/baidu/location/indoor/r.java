package com.baidu.location.indoor;

import android.os.Handler;

import com.baidu.location.BDLocation;

public class r {
    a_2 a;
    BDLocation c;
    long b = 450;
    private b_2 d = null;
    b_2 e = null;
    private b_2 f = new b_2();
    private b_2 g = new b_2();
    private b_2 h = new b_2();
    private b_2 i = new b_2();
    long j = -1;
    private boolean k = false;

    public interface a_2 {
        void a(BDLocation bDLocation);
    }

    class b_2 {
        public double a;
        public double b;

        public b_2() {
            a = 0.0d;
            b = 0.0d;
        }

        public b_2(double lat, double lng) {
            a = lat;
            b = lng;
        }

        public b_2(b_2 other) {
            a = other.a;
            b = other.b;
        }

        public b_2 a(double factor) {
            return new b_2(a * factor, b * factor);
        }

        public b_2 a(b_2 other) {
            return new b_2(a - other.a, b - other.b);
        }

        public b_2 b(b_2 other) {
            return new b_2(a + other.a, b + other.b);
        }

        // True when both components are non-zero and smaller than the limit
        public boolean b(double limit) {
            double abs = Math.abs(a);
            double abs2 = Math.abs(b);
            return abs > 0.0d && abs < limit && abs2 > 0.0d && abs2 < limit;
        }
    }
    Handler l = new Handler();
    Runnable m = new s(this);

    // Step toward the latest fix: weighted sum of the error, its running total and its last change
    b_2 a(b_2 current) {
        if (d == null || current == null) {
            return null;
        }
        b_2 error = d.a(current);
        i = i.b(error);
        b_2 errorChange = h.a(f);
        f = new b_2(h);
        h = new b_2(error);
        return (error.a(0.2d).b(i.a(0.01d))).b(errorChange.a(-0.02d));
    }

    public void a() {
        k = false;
        l.removeCallbacks(m);
        b();
    }

    public void a(long interval) {
        b = interval;
    }

    public synchronized void a(BDLocation bDLocation) {
        double latitude = bDLocation.getLatitude();
        double longitude = bDLocation.getLongitude();
        c = bDLocation;
        d = new b_2(latitude, longitude);
        if (e == null) {
            e = new b_2(latitude, longitude);
        }
    }

    public void b() {
        j = -1;
        e = null;
        d = null;
        f = new b_2();
        g = new b_2();
        h = new b_2();
        i = new b_2();
    }

    public boolean c() {
        return k;
    }
}
