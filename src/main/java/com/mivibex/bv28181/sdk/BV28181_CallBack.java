package com.mivibex.bv28181.sdk;

import com.mivibex.bv28181.adapter.BVGB28181CSP_Command;
import com.mivibex.bv28181.adapter.BVGB28181CSP_DialogParam;
import com.mivibex.bv28181.adapter.BVGB28181CSP_SessionInfo;
import com.mivibex.bv28181.adapter.BVGB28181_Event_Dialog;

/**
 * GB28181 events decoded by ISDK.handleMessage.
 */
public interface BV28181_CallBack {
    /** 注册/注销事件 */
    void OnSessionEvent(int token, int method, int result, BVGB28181CSP_SessionInfo sessionInfo);

    /** 平台发来的请求/控制命令; the return value is the handling result */
    int OnSessionCommand(int result, BVGB28181CSP_Command command);

    /** 通知类命令 */
    int OnCmdEvent(int token, BVGB28181CSP_Command command, int result);

    /** sendCmd 的回应 */
    void OnResponseCmdEvent(int token, BVGB28181CSP_Command command, int result, int result2);

    /** 对话请求; the return value is sent back as the answer code */
    int OnDialogCmd(int token, BVGB28181CSP_DialogParam dialogParam, BVGB28181_Event_Dialog eventDialog);

    /** 对话事件 */
    void OnDialogEvent(int token, BVGB28181CSP_DialogParam dialogParam, BVGB28181_Event_Dialog eventDialog);

    /** 鉴权事件 */
    void OnAuthEvent(int result, String info);
}
