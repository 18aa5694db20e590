// Stand-in for the Baidu location SDK (not served): called members only.
package com.baidu.location;

public class BDLocation {
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeCacheLocation = 65;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private double altitude = Double.MIN_VALUE;
    private float speed;
    private float radius;
    private float direction = -1f;
    private int locType = TypeNone;
    private int satelliteNumber = -1;
    private String networkLocationType;
    private String addrStr;
    private String time;
    private String coorType;

    public BDLocation() {
    }

    public BDLocation(BDLocation other) {
        if (other == null) {
            return;
        }
        latitude = other.latitude;
        longitude = other.longitude;
        altitude = other.altitude;
        speed = other.speed;
        radius = other.radius;
        direction = other.direction;
        locType = other.locType;
        satelliteNumber = other.satelliteNumber;
        networkLocationType = other.networkLocationType;
        addrStr = other.addrStr;
        time = other.time;
        coorType = other.coorType;
    }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public float getDirection() { return direction; }
    public void setDirection(float direction) { this.direction = direction; }
    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
    public int getSatelliteNumber() { return satelliteNumber; }
    public void setSatelliteNumber(int satelliteNumber) { this.satelliteNumber = satelliteNumber; }
    public String getNetworkLocationType() { return networkLocationType; }
    public void setNetworkLocationType(String networkLocationType) { this.networkLocationType = networkLocationType; }
    public boolean hasAddr() { return addrStr != null && !addrStr.isEmpty(); }
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getCoorType() { return coorType; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
}
