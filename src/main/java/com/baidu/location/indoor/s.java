/*
 * Runs one tick of r's tracking loop: it asks r.a for a step toward the latest fix and adds it to
 * a.e. It reports a copy of a.c with a.e's coordinates unless both step components are non-zero
 * and below 0.000002, or fewer than a.b ms have passed since a.j. It always reposts itself after
 * 450 ms, even when r has no fix or no listener.
 */
package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

class s implements Runnable {
    final r a;

    s(r owner) {
        a = owner;
    }

    @Override
    public void run() {
        r.b_2 step = a.a(a.e);
        long currentTimeMillis;
        if (!(step == null || a.a == null)) {
            a.e = a.e.b(step);
            currentTimeMillis = System.currentTimeMillis();
            if (!step.b(0.000002d) && currentTimeMillis - a.j > a.b) {
                BDLocation bDLocation = new BDLocation(a.c);
                bDLocation.setLatitude(a.e.a);
                bDLocation.setLongitude(a.e.b);
                a.a.a(bDLocation);
                a.j = currentTimeMillis;
            }
        }
        a.l.postDelayed(a.m, 450);
    }
}
