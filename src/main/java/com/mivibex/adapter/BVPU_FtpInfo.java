/*
 * Holds the address, port, login and identifier used to reach an FTP server.
 */
package com.mivibex.adapter;

public class BVPU_FtpInfo {
    public String szAddr;
    public String szUserName;
    public String szPassword;
    public String szFTPID;
    public int iPort;
}
