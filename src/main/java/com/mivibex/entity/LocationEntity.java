/*
 * Holds an address with boxed latitude and longitude, each possibly null; toString prints all
 * three.
 */
package com.mivibex.entity;

public class LocationEntity {
    public String address;
    public Double lat;
    public Double lng;

    @Override
    public String toString() {
        return "LocationEntity{" +
                "address='" + address + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
