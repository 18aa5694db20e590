/*
 * Holds a token string and two URL strings as public fields, with no logic.
 */
package com.mivibex.adapter;

public class BVCU_CMSCFG_HttpApi {
    public String szToken;
    public String szHttpUrl;
    public String szHttpsUrl;
}
