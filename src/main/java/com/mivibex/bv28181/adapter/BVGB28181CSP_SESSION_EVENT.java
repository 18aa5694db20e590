/*
 * Integer session event codes: 1 opens a session and 2 closes it.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181CSP_SESSION_EVENT {
    //建立回话
    public final static int BVGB28181CSP_EVENT_SESSION_OPEN = 1;

    /*关闭回话*/
    public final static int BVGB28181CSP_EVENT_SESSION_CLOSE = 2;
}
