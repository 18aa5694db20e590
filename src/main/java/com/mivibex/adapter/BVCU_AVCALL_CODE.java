/*
 * Call progress and outcome codes, numbered 0 to 12. The fields are static but not final, so they
 * can be reassigned at run time and cannot be used as switch case labels.
 */
package com.mivibex.adapter;

public class BVCU_AVCALL_CODE {
    public static int BVCU_AVCALL_CODE_Answer = 3;
    public static int BVCU_AVCALL_CODE_Busy = 8;
    public static int BVCU_AVCALL_CODE_Bye = 6;
    public static int BVCU_AVCALL_CODE_Call = 1;
    public static int BVCU_AVCALL_CODE_Connecting = 4;
    public static int BVCU_AVCALL_CODE_Network = 10;
    public static int BVCU_AVCALL_CODE_NoAnswer = 12;
    public static int BVCU_AVCALL_CODE_Other = 11;
    public static int BVCU_AVCALL_CODE_Reject = 7;
    public static int BVCU_AVCALL_CODE_Ringing = 2;
    public static int BVCU_AVCALL_CODE_Talking = 5;
    public static int BVCU_AVCALL_CODE_Unknown = 0;
    public static int BVCU_AVCALL_CODE_Unsupported = 9;
}
