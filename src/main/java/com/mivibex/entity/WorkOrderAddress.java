/*
 * Public-field record of an address: uid, title, address text, and boxed longitude and latitude
 * that may be null.
 */
package com.mivibex.entity;

public class WorkOrderAddress {
    public String uid;
    public String title;
    public String address;
    public Double lng;
    public Double lat;
}
