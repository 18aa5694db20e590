package com.mivibex.sdk.bean;

/**
 * Licence (auth) answer, decoded from the JSON of "prot.sm.auth.rsp".
 */
public class BVAuth_Response {
    private int iToken;                  // auth token, also the id passed to GetModuleList
    private int iFrom;                   // source of the answer; 1 = the licence server
    private String szSerialNumber;
    private int iAuthAvailableKeyCount;

    public int getToken() {
        return iToken;
    }

    public int getFrom() {
        return iFrom;
    }

    public String getSerialNumber() {
        return szSerialNumber;
    }

    public int getAuthAvailableKeyCount() {
        return iAuthAvailableKeyCount;
    }
}
