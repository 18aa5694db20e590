// Stand-in for the ArcSoft face SDK (not served): called members only. The SDK is licensed:
// activation always refuses here, so the engine never initialises.
package com.arcsoft.face;

public class ErrorInfo {
    public static final int MOK = 0;
    public static final int MERR_UNKNOWN = 1;
    public static final int MERR_INVALID_PARAM = 2;
    public static final int MERR_BAD_STATE = 5;
    public static final int MERR_ASF_ALREADY_ACTIVATED = 90114;
    public static final int MERR_ASF_NOT_ACTIVATED = 90115;
    public static final int MERR_ASF_ACTIVEFILE_SDK_MISMATCH = 90121;
    public static final int MERR_ASF_ACTIVEKEY_ACTIVEKEY_FORMAT_ERROR = 98310;
}
