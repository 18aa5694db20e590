/*
 * Maps numeric face SDK error codes to localized messages, loaded once into a lazily created
 * singleton. setFaceError drops the instance, so the next getInstance applies MCULanguage and
 * reloads every string in the current language. getInitError and getActiveError wrap a result in
 * brackets after an init or activation failure prefix.
 */
package com.mivibex.bill;

import android.content.Context;

import com.mivibex.common.MCULanguage;
import com.mivibex.mcu.R;

import java.util.HashMap;

public class FaceError {

    private HashMap<Integer, String> errorMap;
    private static FaceError mFaceError;
    private Context mContext;

    /**
     * Call after a language change; the next getInstance builds a new instance with fresh strings.
     */
    public static void setFaceError() {
        mFaceError = null;
    }

    public static FaceError getInstance(Context context) {
        if (mFaceError == null) {
            // Language is applied before the constructor reads the strings, so the messages load
            // in that language.
            MCULanguage.LanguageSet(context);
            mFaceError = new FaceError(context.getApplicationContext());
        }
        return mFaceError;
    }

    /**
     * Unknown code 12345 gives "[<FaceInitFail text>:12345]"; mapped code 90115 gives
     * "[<FaceInitFail text>:<NotActive text>]".
     */
    public String getInitError(int error) {
        String errorInfo = errorMap.get(error);
        if (errorInfo == null) {
            return "[" + mContext.getString(R.string.FaceInitFail) + ":" + error + "]";
        }
        if (error == 0||error==5) {
            return "";
        }
        return "[" + mContext.getString(R.string.FaceInitFail) + ":" + errorInfo + "]";
    }

    public String getActiveError(int error) {
        String errorInfo = errorMap.get(error);
        if (errorInfo == null) {
            return "[" + mContext.getString(R.string.ActiveFail) + ":" + error + "]";
        }
        if (error == 0) {
            return "";
        }
        return "[" + mContext.getString(R.string.ActiveFail) + ":" + errorInfo + "]";
    }

    private FaceError(Context context) {
        mContext = context;
        // Filled once per instance; 98308 and 98311 share the same message.
        errorMap = new HashMap<>();
        errorMap.put(90115, context.getString(R.string.NotActive));// 未激活
        errorMap.put(98309, context.getString(R.string.KeyAlreadyUsed));// 钥匙已被使用
        errorMap.put(98310, context.getString(R.string.KeyInfoException));// 钥匙信息异常
        errorMap.put(98308, context.getString(R.string.KeyNotMatchSDK));// 钥匙与SDK版本不匹配
        errorMap.put(98311, context.getString(R.string.KeyNotMatchSDK));// 钥匙与SDK版本不匹配
        errorMap.put(98313, context.getString(R.string.KeyExpired));// 钥匙过期
        errorMap.put(102406, context.getString(R.string.OfflineAuthorizationFileExpired));// 离线授权文件过期
        errorMap.put(90122, context.getString(R.string.VersionNotSupport));// 版本不支持
    }

}
