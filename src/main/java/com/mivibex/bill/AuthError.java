/*
 * Turns numeric authorization result codes and product-key status codes into localized, bracketed
 * messages. A single cached instance is built from the application context. Every string is
 * resolved once in the constructor, after MCULanguage.LanguageSet runs on the caller's context.
 * setAuthError drops the cache so that the next getInstance reloads the strings, and getError and
 * getKeyError only read the two maps built there.
 */
package com.mivibex.bill;

import android.content.Context;

import com.mivibex.common.MCULanguage;
import com.mivibex.common.NetworkTools;
import com.mivibex.mcu.R;

import java.util.HashMap;

public class AuthError {
    /**
     * Holds strings resolved when the instance was built; they stay in that language until
     * setAuthError clears this field.
     */
    private static AuthError authError = null;


    public static void setAuthError() {
        authError = null;
    }

    /**
     * 返回单例实例
     */
    public static AuthError getInstance(Context context) {
        if (authError == null) {
            MCULanguage.LanguageSet(context);
            // Keeping the application context rather than the caller's avoids holding an Activity
            // for the life of the cached instance.
            authError = new AuthError(context.getApplicationContext());
        }
        return authError;
    }

    private Context mContext;
    private HashMap<Integer, String> errorMap;

    /**
     * A known code gives output in the form "[error:9][message]", an unknown one just "[error:5]",
     * and 1024 or 1025 give their message alone.
     */
    public String getError(int errCode) {
        // Codes 0 and 8 report the network string instead of their own entry, but only while
        // NetworkTools reports that no network is available.
        if ((errCode == 0 || errCode == 8)
                && !NetworkTools.isNetworkAvailable(mContext)) {
            return "[" + mContext.getString(R.string.NetWorkInvalid) + "]";
        } else {
            String error = errorMap.get(errCode);
            if (error == null) {
                return "[error:" + errCode + "]";
            } else {
                if (errCode == 1024 || errCode == 1025) {
                    return error;
                } else {
                    return "[error:" + errCode + "][" + error + "]";
                }
            }
        }
    }

    /**
     * Key status codes use their own numbering, separate from errorMap.
     */
    private HashMap<Integer, String> keyErrorMap;

    /**
     * Codes with no entry in keyErrorMap, which the constructor fills once, come back as "[Key
     * error : n]".
     */
    public String getKeyError(int errCode) {
        String error = keyErrorMap.get(errCode);
        if (error == null) {
            return "[Key error : " + errCode + "]";
        } else {
            if (errCode == 0) {
                return "";
            }
            return "[Key error : " + errCode + "][" + error + "]";
        }
    }

    private AuthError(Context context) {
        mContext = context;
        // 授权结果码
        errorMap = new HashMap<Integer, String>();
        // Every message is read from resources once here, so later getError and getKeyError calls
        // are map lookups.
        errorMap.put(0, context.getString(R.string.Dispatch_waiting_for_response));
        errorMap.put(1024, context.getString(R.string.Registered));
        errorMap.put(1025, context.getString(R.string.Trial));
        errorMap.put(8, context.getString(R.string.AuthErrorConnectFail));
        errorMap.put(9, context.getString(R.string.ServerBusy));
        errorMap.put(17, context.getString(R.string.NoTrialQuota));
        errorMap.put(18, context.getString(R.string.ProbationaryExpiry));
        errorMap.put(19, context.getString(R.string.AuthTimeOut));
        errorMap.put(20, context.getString(R.string.Trial_version_online_timeout));
        errorMap.put(102, context.getString(R.string.AuthErrorCertError));
        errorMap.put(103, context.getString(R.string.CertificateExpired));
        errorMap.put(106, context.getString(R.string.RevokeAuthorization));
        errorMap.put(107, context.getString(R.string.PauseAuthorization));
        errorMap.put(108, context.getString(R.string.AuthErrorOtherLogin));
        errorMap.put(260, context.getString(R.string.AuthErrorIntranetCheckStatusError));
        errorMap.put(261, context.getString(R.string.AuthErrorIntranetExpires));
        errorMap.put(22, context.getString(R.string.TypeError));
        errorMap.put(109, context.getString(R.string.CertAuthNumberExhausted));
        errorMap.put(250, context.getString(R.string.ProductKeyStatusError));
        errorMap.put(251, context.getString(R.string.ProductKeyExpiration));
        errorMap.put(252, context.getString(R.string.ProductKeyAuthNumberExhausted));

        // 密钥状态码
        keyErrorMap = new HashMap<Integer, String>();
        // The same number can mean different things in the two maps: 9 is ServerBusy in errorMap
        // but TypeError here. Several key codes also share one message, such as 4, 18 and 22.
        keyErrorMap.put(4, context.getString(R.string.ProductKeyExpiration));
        keyErrorMap.put(5, context.getString(R.string.AlreadyUsed));
        keyErrorMap.put(9, context.getString(R.string.TypeError));
        keyErrorMap.put(10, context.getString(R.string.TypeError));
        keyErrorMap.put(12, context.getString(R.string.CertificateExpired));
        keyErrorMap.put(18, context.getString(R.string.ProductKeyExpiration));
        keyErrorMap.put(22, context.getString(R.string.ProductKeyExpiration));
        keyErrorMap.put(23, context.getString(R.string.AlreadyUsed));
        keyErrorMap.put(24, context.getString(R.string.UnregisteredDevicesDoNotSupportModuleAuthentication));
        keyErrorMap.put(26, context.getString(R.string.ModuleOverlap));
        keyErrorMap.put(30, context.getString(R.string.AlreadyRegistered));
        keyErrorMap.put(31, context.getString(R.string.ProductKeyAuthNumberExhausted));
        keyErrorMap.put(13, context.getString(R.string.CertAuthNumberExhausted));
        keyErrorMap.put(11, context.getString(R.string.AuthErrorCertError));


    }
}
