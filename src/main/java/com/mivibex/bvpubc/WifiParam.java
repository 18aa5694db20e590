/*
 * Carries Wi-Fi credentials plus the integer field iEnable, all public and mutable.
 */
package com.mivibex.bvpubc;

public class WifiParam {
    public String ssid;
    public String password;
    public int iEnable;
}
