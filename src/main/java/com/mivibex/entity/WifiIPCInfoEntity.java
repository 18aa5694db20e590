/*
 * Holds an address, a port and a connect state int, with getters and setters whose names drop the
 * sz and i prefixes of the fields.
 */
package com.mivibex.entity;

public class WifiIPCInfoEntity {
    private String szWifiIPCAddr;
    private int iIPCPort;

    /**
     * Starts at 0, and any other value is accepted as set by callers.
     */
    private int iconnect = 0;

    public int getConnect() {
        return iconnect;
    }

    public void setConnect(int iconnect) {
        this.iconnect = iconnect;
    }

    public String getWifiIPCAddr() {
        return szWifiIPCAddr;
    }

    public void setWifiIPCAddr(String szWifiIPCAddr) {
        this.szWifiIPCAddr = szWifiIPCAddr;
    }

    public int getIPCPort() {
        return iIPCPort;
    }

    public void setIPCPort(int iIPCPort) {
        this.iIPCPort = iIPCPort;
    }
}
