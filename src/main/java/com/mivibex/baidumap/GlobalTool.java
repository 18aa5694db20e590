package com.mivibex.baidumap;

import android.location.Location;

import com.baidu.location.BDLocation;

/**
 * Coordinate conversions between WGS-84 (GPS), GCJ-02 (China map offset, used by AMap/Gaode and
 * the platform tiles) and BD-09 (Baidu map). Points outside China are left unchanged by the
 * GCJ-02 offset. Arrays are {latitude, longitude} unless said otherwise; the BDLocation forms
 * change the location in place and return it.
 */
public class GlobalTool {

    private static final double PI = Math.PI;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    public static double[] WGS84_to_GCJ02(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        double[] d = delta(lat, lng);
        return new double[]{lat + d[0], lng + d[1]};
    }

    /**
     * The inverse offset, found by iteration to well under a metre.
     */
    public static double[] GCJ02_to_WGS84(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        double wLat = lat;
        double wLng = lng;
        for (int i = 0; i < 10; i++) {
            double[] g = WGS84_to_GCJ02(wLat, wLng);
            double dLat = g[0] - lat;
            double dLng = g[1] - lng;
            wLat -= dLat;
            wLng -= dLng;
            if (Math.abs(dLat) < 1e-9 && Math.abs(dLng) < 1e-9) {
                break;
            }
        }
        return new double[]{wLat, wLng};
    }

    /**
     * Takes longitude first; returns {latitude, longitude} in BD-09.
     */
    public static double[] GCJ02_to_BD_09(double lng, double lat) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    /**
     * Takes longitude first; returns {latitude, longitude} in GCJ-02.
     */
    public static double[] BD_09_to_GCJ02(double lng, double lat) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    public static BDLocation WGS84_to_GCJ02(BDLocation location) {
        double[] ll = WGS84_to_GCJ02(location.getLatitude(), location.getLongitude());
        location.setLatitude(ll[0]);
        location.setLongitude(ll[1]);
        return location;
    }

    public static Location WGS84_to_GCJ02(Location location) {
        double[] ll = WGS84_to_GCJ02(location.getLatitude(), location.getLongitude());
        location.setLatitude(ll[0]);
        location.setLongitude(ll[1]);
        return location;
    }

    public static BDLocation GCJ02_to_WGS84(BDLocation location) {
        double[] ll = GCJ02_to_WGS84(location.getLatitude(), location.getLongitude());
        location.setLatitude(ll[0]);
        location.setLongitude(ll[1]);
        return location;
    }

    public static BDLocation BD_09_to_GCJ02(BDLocation location) {
        double[] ll = BD_09_to_GCJ02(location.getLongitude(), location.getLatitude());
        location.setLatitude(ll[0]);
        location.setLongitude(ll[1]);
        return location;
    }

    /**
     * BD-09 to WGS-84 (through GCJ-02), in place.
     */
    public static BDLocation BAIDU_to_WGS84(BDLocation location) {
        return GCJ02_to_WGS84(BD_09_to_GCJ02(location));
    }

    private static double[] delta(double lat, double lng) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
