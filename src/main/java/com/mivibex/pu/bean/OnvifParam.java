/*
 * A plain data holder for a MAC string, a config path and a port.
 */
package com.mivibex.pu.bean;

public class OnvifParam {
    public String szMAC;
    public String szCfgPath;
    public int iPort;
}
