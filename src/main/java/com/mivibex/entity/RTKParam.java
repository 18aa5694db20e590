/*
 * Carries connection settings in public mutable fields: host, port, username, password and mount
 * point.
 */
package com.mivibex.entity;

public class RTKParam {

    /**
     * String fields start as empty strings, so the no-arg constructor leaves no null strings; port
     * starts at 0.
     */
    public String ip = "";
    public int port;
    public String username = "";
    public String password = "";
    public String mountPoint = "";

    public RTKParam() {}

    /**
     * Stores each argument as given, so a null argument puts null in that field.
     */
    public RTKParam(String ip, int port, String username, String password, String mountPoint) {
        this.ip = ip;
        this.port = port;
        this.username = username;
        this.password = password;
        this.mountPoint = mountPoint;
    }

    @Override
    public String toString() {
        return "RTKParam{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", mountPoint='" + mountPoint + '\'' +
                '}';
    }
}
