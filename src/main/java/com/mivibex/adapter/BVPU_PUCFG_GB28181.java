/*
 * Holds one GB28181 (SIP-based video surveillance standard) link: the local and server SIP
 * addresses and ports, the credentials, the domains and IDs, and the registration and heartbeat
 * timing.
 */
package com.mivibex.adapter;

public class BVPU_PUCFG_GB28181 {

    public int  iIndex;
    public int  iAutoAllocChannelID;
    public int  iProtocolVersion;
    public int  iLocalSipPort;
    public int  iDeviceStatus;
    public int  iRegisterValid;
    public int  iRegisterInterval;
    public int  iHeartbeatInterval;
    public int  iMaxHeartbeatTimeOut;
    public String szChannelID;
    public String szSipUserName;
    public String szSipAuthenticateID;
    public String szSipAuthenticatePasswd;
    public String szSipServerAddress;
    public int  iServerSipPort;
    public String szSipLocalAddress;
    public int  iTransProtocol;
    public String szDeviceDomain;
    public int  iCmdProtocol;
    public String szServerID;
    public String szServerDomain;
    public int  iStreamType;
}
