/*
 * Plain holder for a second-stage FTP session-open payload's session, address, port and key
 * fields.
 */
package com.mivibex.adapter;

public class Payload_FTP_SESSION_OPEN_Stage2 {
    public int iFTPSessionID;
    public int iVersion;
    public String szFTPID;
    public String szAddr;
    public int iCmdPort;
    public int iDataPort;
    public String iKeyHigh;
    public String iKeyLow;
}
