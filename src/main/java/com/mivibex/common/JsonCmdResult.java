/*
 * A singleton turns numeric command result codes 0 to 19 into localized messages, using the
 * Context kept from the first getInstance call.
 */
package com.mivibex.common;

import android.content.Context;

import com.mivibex.mcu.R;

public class JsonCmdResult {
    private Context context;
    private static JsonCmdResult jsonCmdResult;
    public static JsonCmdResult getInstance(Context context){
        // The first context passed in is kept for the life of the singleton, and later arguments
        // are ignored.
        if(jsonCmdResult==null)
            jsonCmdResult=new JsonCmdResult(context);
        return jsonCmdResult;
    }

    private JsonCmdResult(Context context){
        this.context=context;
    }

    /**
     * 命令结果码转换为提示文字，未知结果码返回空串
     */
    public String getStringResult(int iCmdResult){
        // Each code maps to one string resource. For example, 5 gives TargetNotOnline and 14 gives
        // AccountPasswordIncorrect, while 20 or -1 match no branch and leave this initial "".
        String szErrMsg="";
        if (iCmdResult== 0){
            szErrMsg= context.getString(R.string.Success);
        }else if (iCmdResult== 1){
            szErrMsg= context.getString(R.string.Fail);
        }else if (iCmdResult== 2){
            szErrMsg= context.getString(R.string.TargetNotExist);
        }else if (iCmdResult== 3){
            szErrMsg= context.getString(R.string.TargetAlreadyExists);
        }else if (iCmdResult== 4){
            szErrMsg= context.getString(R.string.ParameterError);
        }else if (iCmdResult== 5){
            szErrMsg= context.getString(R.string.TargetNotOnline);
        }else if (iCmdResult== 6){
            szErrMsg= context.getString(R.string.RequestTimeout);
        }else if (iCmdResult== 7){
            szErrMsg= context.getString(R.string.BusyWithGoals);
        }else if (iCmdResult== 8){
            szErrMsg= context.getString(R.string.UnsupportedRequests);
        }else if (iCmdResult== 9){
            szErrMsg= context.getString(R.string.AuthenticationFailed);
        }else if (iCmdResult== 10){
            szErrMsg= context.getString(R.string.RejectRequest);
        }else if (iCmdResult== 11){
            szErrMsg= context.getString(R.string.ServerError);
        }else if (iCmdResult== 12){
            szErrMsg= context.getString(R.string.NoVTDU);
        }else if (iCmdResult== 13){
            szErrMsg= context.getString(R.string.NoNRU);
        }else if (iCmdResult== 14){
            szErrMsg= context.getString(R.string.AccountPasswordIncorrect);
        }else if (iCmdResult== 15){
            szErrMsg= context.getString(R.string.DatabaseError);
        }else if (iCmdResult== 16){
            szErrMsg= context.getString(R.string.NoPermission);
        }else if (iCmdResult== 17){
            szErrMsg= context.getString(R.string.ReachedMaximumRetryCount);
        }else if (iCmdResult== 18){
            szErrMsg= context.getString(R.string.ReachingMaximumResourceLimit);
        }else if (iCmdResult== 19){
            szErrMsg= context.getString(R.string.FunctionNotAuthorized);
        }
        return szErrMsg;
    }
}
