/*
 * Holds a reply's integer code, message text and an untyped payload object.
 */
package com.mivibex.entity;

public class ZyDeviceStateResponseEntity {

    //{"code":0,"message":"message","payload":"payload"}
    public int code;
    public String message;
    public Object payload;
}
