/*
 * Plain holder for an FTP session-open payload's version and client random value.
 */
package com.mivibex.adapter;

public class Payload_FTP_SESSION_OPEN {
    public int iVersion;
    public long iRandomClient;
}
