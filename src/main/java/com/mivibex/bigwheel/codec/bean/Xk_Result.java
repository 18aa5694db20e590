/*
 * Status codes for the codec layer: the S_ codes are non-negative, and the E_ codes are negative,
 * counting up by one from -65536. XkCodecTask.open returns only S_OK, E_INVALIDARG or E_FAILED,
 * and writeData returns only S_OK.
 */
package com.mivibex.bigwheel.codec.bean;

public class Xk_Result {
    public static final int XK_RESULT_S_OK = 0;
    public static final int XK_RESULT_S_IGNORE = 1;
    public static final int XK_RESULT_E_FAILED = -65536;
    public static final int XK_RESULT_E_INVALIDARG = -65535;
    public static final int XK_RESULT_E_BADSTATE = -65534;
    public static final int XK_RESULT_E_ALLOCMEMFAILED = -65533;
    public static final int XK_RESULT_E_UNSUPPORTED = -65532;
    public static final int XK_RESULT_E_MEMALIGNMENT = -65531;
    public static final int XK_RESULT_E_NOTFOUND = -65530;
    public static final int XK_RESULT_E_NOTALLOWED = -65529;
    public static final int XK_RESULT_E_IO = -65528;
    public static final int XK_RESULT_E_EOF = -65527;
    public static final int XK_RESULT_E_INVALIDDATA = -65526;
    public static final int XK_RESULT_E_NOTIMPL = -65525;
    public static final int XK_RESULT_E_BUFSMALL = -65524;
    public static final int XK_RESULT_E_ABORTED = -65523;
    public static final int XK_RESULT_E_NOTOPENED = -65522;
}
