/*
 * Result codes as int constants; because 0xffff0000 sets the sign bit, every E_ code is a negative
 * int and every S_ code is 0 or positive, so a sign test splits success from failure.
 */
package com.mivibex.adapter;

/*
[Comment]
    返回值
    
[Description]
    底层接口负责将网络传来的结果转换为该接口的返回值下抛给上层应用。

    返回码说明：返回码等于0为成功，大于0表示该函数的处理将被忽略或待继续处理;
                小于0为失败，错误码均以 BVCU_RESULT_E_FAILED (0xffff0000) 为基准。
*/

public class BVCU_Result {
    public static final int BVCU_RESULT_S_OK = 0;
    public static final int BVCU_RESULT_S_IGNORE = 1;
    /**
     * CONTINUE is 3 and PENDING is 2, so the listing order is not numeric order.
     */
    public static final int BVCU_RESULT_S_CONTINUE = 3;
    public static final int BVCU_RESULT_S_PENDING = 2;
    /**
     * As an int, 0xffff0000 is -65536; each specific failure adds its code in the low 16 bits, so
     * NOTFOUND, 0xffff0005, is -65531.
     */
    public static final int BVCU_RESULT_E_FAILED = 0xffff0000;
    public static final int BVCU_RESULT_E_ALLOCMEMFAILED = 0xffff0003;
    public static final int BVCU_RESULT_E_INVALIDARG = 0xffff0001;
    public static final int BVCU_RESULT_E_UNSUPPORTED = 0xffff0002;
    public static final int BVCU_RESULT_E_NOTIMPL = 0xffff000a;
    public static final int BVCU_RESULT_E_NOTFOUND = 0xffff0005;
    public static final int BVCU_RESULT_E_MEMALIGNMENT = 0xffff0004;
    public static final int BVCU_RESULT_E_UNAVAILABLE = 0xffff0018;
    public static final int BVCU_RESULT_E_NOTALLOWED = 0xffff0006;
    public static final int BVCU_RESULT_E_IO = 0xffff0007;
    public static final int BVCU_RESULT_E_EOF = 0xffff0008;
    public static final int BVCU_RESULT_E_INVALIDDATA = 0xffff0009;
    public static final int BVCU_RESULT_E_NOTINITILIZED = 0xffff0010;
    public static final int BVCU_RESULT_E_BADSTATE = 0xffff000f;
    public static final int BVCU_RESULT_E_AUTHORIZE_FAILED = 0xffff000e;
    public static final int BVCU_RESULT_E_BADREQUEST = 0xffff000d;
    public static final int BVCU_RESULT_E_INUSE = 0xffff000c;
    public static final int BVCU_RESULT_E_BUSY = 0xffff000b;
    public static final int BVCU_RESULT_E_ALREADYEXIST = 0xffff0019;
    public static final int BVCU_RESULT_E_THRAEDCONTEXT = 0xffff0017;
    public static final int BVCU_RESULT_E_ABORTED = 0xffff0016;
    public static final int BVCU_RESULT_E_CONNECTFAILED = 0xffff0015;
    public static final int BVCU_RESULT_E_TIMEOUT = 0xffff0014;
    public static final int BVCU_RESULT_E_DISCONNECTED = 0xffff0013;
    public static final int BVCU_RESULT_E_OUTOFSPACE = 0xffff0012;
    public static final int BVCU_RESULT_E_FATALERROR = 0xffff0011;
    /**
     * MAXRETRIES 0x1B and SEVERINTERNAL 0x1A are the highest general codes, listed in reverse.
     */
    public static final int BVCU_RESULT_E_MAXRETRIES = 0xffff001B;
    public static final int BVCU_RESULT_E_SEVERINTERNAL = 0xffff001A;
    /**
     * Codes from 0x1000 in the low half form a separate group; AAA_OBJECTNOTFOUND is -61440 as a
     * signed int.
     */
    public static final int BVCU_RESULT_E_AAA_OBJECTNOTFOUND = 0xffff1000;
    public static final int BVCU_RESULT_E_VTDU_NONE = 0xffff1001;
}
