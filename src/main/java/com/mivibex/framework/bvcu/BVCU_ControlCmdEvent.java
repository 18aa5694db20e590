/*
 * Handles the server's results for control commands this client sent, switching on the sub-method.
 * Dialog, call and conference results go to ConfObserver as positional params arrays. Settings
 * results are posted on EventBus under numeric codes, group-creation failures are shown as toasts,
 * and IM send results go to IMControl. pUserData carries the command id set when the command was
 * sent, which is used to look up the original command in the application's array. Unlisted
 * sub-methods, and PU_CONFIG after its own post, end in the generic default response.
 */
package com.mivibex.framework.bvcu;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_AddResult;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_JSON_CMD;
import com.mivibex.adapter.BVCU_Result;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.IMControl;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;

public class BVCU_ControlCmdEvent {
    private final String TAG = getClass().getSimpleName();

    private Context context;
    private MCUApplication mcu;
    private Gson gson;

    public BVCU_ControlCmdEvent(Context context) {
        this.context = context;
        gson = new Gson();
        mcu = (MCUApplication) context.getApplicationContext();
    }

    // 控制命令的返回回调
    public void OnControlCmdEvent(int iSessionHandle, BVCU_Command pCmd, int iStatus) {
        Log.i(TAG, "OnControlCmdEvent iSubMethod: " + pCmd.iSubMethod + " iResult: " + iStatus);
        Log.i(TAG, "pCmd: " + gson.toJson(pCmd));
        switch (pCmd.iSubMethod) {
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_OPENDIALOG:
            case BVCU_SubMethod.BVCU_SUBMETHOD_IM_AVCALL: {
                // pUserData holds the command id. getCmdFromArray returns the command stored under
                // it. The params order is target, original command, applier, user name, payload
                // JSON, context, and the method is passed as the fixed value 2 rather than
                // pCmd.iMethod.
                int cmdId = (int) pCmd.pUserData;
                Object[] params = new Object[]{pCmd.szTargetID, mcu.getCmdFromArray(cmdId),
                        mcu.getApplierID(), mcu.getServerParam().szUserName, gson.toJson(pCmd.stMsgContent.pData), context};
                //会议回调
                ConfObserver.processConfResponseCmd(cmdId, iStatus, 2, pCmd.iSubMethod, params);

                Log.i(TAG, "-----[ cmd control pu open dialog / av call response ]-----");
                Log.i(TAG, "----openDialog/avCall: " + gson.toJson(pCmd.stMsgContent.pData));
                Log.i(TAG, "---------------------------------------------");
                break;
            }
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SERVERS:
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI:
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ONLINECONTROL: {
                int cmdId = (int) pCmd.pUserData;
                // Servers, WiFi and online-control results share code 1601. The sub-method in slot
                // 0 tells subscribers which setting responded, and the command id is in slot 2.
                EventBus.getDefault().post(new EventBusMessage(1601, new Object[]{pCmd.iSubMethod, iStatus, cmdId}));
                break;
            }
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_DEVICEINFO: {
                Log.i(TAG, "-----[ cmd control pu device info ]-----");
                Log.i(TAG, "---------------------------------------------");
                EventBus.getDefault().post(new EventBusMessage(3121, new Object[]{iStatus}));
                break;
            }
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_CREATE: {
                // A negative status means failure. Already-exists and authorize-failed get their
                // own text. Any other code is appended as a number, so status -7 shows the failure
                // text followed by ":-7". Failures do not reach ConfObserver.
                if (iStatus < 0) {
                    if (iStatus == BVCU_Result.BVCU_RESULT_E_ALREADYEXIST) {
                        String text = mcu.getString(R.string.Dispatch_failed_to_create_group) + ":" + mcu.getString(R.string.Dispatch_group_name_already_exists);
                        ToastUtils.showToast(context, text);
                    } else if (iStatus == BVCU_Result.BVCU_RESULT_E_AUTHORIZE_FAILED) {
                        String text = mcu.getString(R.string.Dispatch_failed_to_create_group) + ":" + mcu.getString(R.string.Dispatch_have_no_right_to_limit_this_operation);
                        ToastUtils.showToast(context, text);
                    } else {
                        String text = mcu.getString(R.string.Dispatch_failed_to_create_group) + ":" + iStatus;
                        ToastUtils.showToast(context, text);
                    }

                } else {
                    // On success both parts are optional: the base info from pData and the
                    // participant from the next content node. A missing part is passed as null in
                    // the params array.
                    BVCU_Conf_BaseInfo info = null;
                    if (pCmd.stMsgContent.pData != null) {
                        info = (BVCU_Conf_BaseInfo) pCmd.stMsgContent.pData;
                    }
                    BVCU_Conf_Participator_Info infoParticipator = null;
                    if (pCmd.stMsgContent.pNext != null && pCmd.stMsgContent.pNext.pData != null) {
                        infoParticipator = (BVCU_Conf_Participator_Info) pCmd.stMsgContent.pNext.pData;
                    }
                    Object[] params = new Object[]{info, infoParticipator};
                    //会议回调
                    ConfObserver.processConfResponseCmd((int) pCmd.pUserData, iStatus, pCmd.iMethod, pCmd.iSubMethod, params);
                    Log.i(TAG, "-----[ cmd control conf create response ]-----");
                    Log.i(TAG, "----baseInfo: " + gson.toJson(info));
                    Log.i(TAG, "----participatorInfo: " + gson.toJson(infoParticipator));
                    Log.i(TAG, "---------------------------------------------");
                }
                break;
            }
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD: {
                BVCU_Conf_Participator_AddResult addResult = (BVCU_Conf_Participator_AddResult) pCmd.stMsgContent.pData;
                // Params are the add result then the target ID. Unlike the dialog case, the real
                // method from pCmd is passed.
                Object[] params = new Object[]{addResult, pCmd.szTargetID};
                //会议回调
                ConfObserver.processConfResponseCmd((int) pCmd.pUserData, iStatus, pCmd.iMethod, pCmd.iSubMethod, params);
                Log.i(TAG, "-----[ cmd control conf participator add response ]-----");
                Log.i(TAG, "----addResult: " + gson.toJson(addResult));
                Log.i(TAG, "---------------------------------------------");
                break;
            }
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_UPLOAD: {
                Log.i(TAG, "-----[ cmd control pu upload response ]-----");
                Log.i(TAG, "---------------------------------------------");
                break;
            }
            case BVCU_SubMethod.BVCU_SUBMETHOD_IM_MSG: {
                BVCU_IM_Msg info = (BVCU_IM_Msg) pCmd.stMsgContent.pData;
                int identifier = (int) pCmd.pUserData;
                //会议回调
                IMControl.processSendResponse(identifier, iStatus, info);
                // This is the only branch in this method that removes the command id from the
                // application's array, after IMControl has seen the result.
                mcu.removeCmdFromArray(identifier);

                Log.i(TAG, "-----[ cmd control im msg response ]-----");
                Log.i(TAG, "----msg: " + gson.toJson(info));
                Log.i(TAG, "---------------------------------------------");
                break;
            }
            case BVCU_SubMethod.BVCU_SUBMETHOD_JSON_CMD:
                BVCU_JSON_CMD json = (BVCU_JSON_CMD) pCmd.stMsgContent.pData;
                Log.i(TAG, "-----[ cmd control json cmd ]-----" + gson.toJson(json));
                // Only the code field is forwarded, as 3368. A result with no JSON payload posts
                // nothing.
                if (json != null) {
                    EventBus.getDefault().post(new EventBusMessage(3368, new Object[]{json.code}));
                }
                break;
            // No break follows, so after posting 1605 with the status, control falls through into
            // default. The same result is also reported to ConfObserver as a generic response.
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_CONFIG: {
                Log.i(TAG, "-----[ cmd control pu config ]-----");
                Log.i(TAG, "---------------------------------------------");
                EventBus.getDefault().post(new EventBusMessage(1605, new Object[]{iStatus}));
                // 继续执行 default 的通用返回处理
            }
            default: {
                // Same params layout as the dialog case, but the payload slot is null. The method
                // is again the fixed value 2.
                int cmdId = (int) pCmd.pUserData;
                Object[] params = new Object[]{pCmd.szTargetID, mcu.getCmdFromArray(cmdId),
                        mcu.getApplierID(), mcu.getServerParam().szUserName, null, context};
                ConfObserver.processConfResponseCmd(cmdId, iStatus, 2, pCmd.iSubMethod, params);

                Log.i(TAG, "-----[ cmd control response ]-----");
                Log.i(TAG, "---------------------------------------------");
                break;
            }
        }
    }
}
