package com.mivibex.bv28181.sdk;

import com.mivibex.bean.JNIMessage;
import com.mivibex.bv28181.adapter.BVGB28181CSP_Command;
import com.mivibex.bv28181.adapter.BVGB28181CSP_DialogParam;
import com.mivibex.bv28181.adapter.BVGB28181CSP_SessionParam;
import com.mivibex.bv28181.adapter.BVGB28181_Config;
import com.mivibex.bv28181.adapter.BVGB35114CertRequest;
import com.mivibex.bv28181.adapter.BVGB35114Signature;
import com.mivibex.sdk.bean.BVCU_ApmParam;

/**
 * GB28181 signalling: registration, commands, dialogs and auth. Native messages come back
 * through the BVCU message path and are handed to handleMessage.
 */
public interface ISDK {
    void setCallback(BV28181_CallBack callback);
    void Initialize();                                   // loads the native libraries
    void Finish();
    boolean handleMessage(JNIMessage message);           // true when the message was a GB28181 one
    int login(BVGB28181CSP_SessionParam sessionParam);   // 注册
    void logout();                                       // 注销
    int sendCmd(BVGB28181CSP_Command cmd);
    int responseCmd(int token, BVGB28181CSP_Command cmd, int resCode);
    int openDialog(BVGB28181CSP_DialogParam dialogParam);
    int closeAllDialog();
    int setConfig(BVGB28181_Config config);
    int doAuth();
    int genCert(byte[] data1, byte[] data2, BVGB35114Signature signature, byte[] data3);
    int genCertRequest(byte[] data1, byte[] data2, BVGB35114CertRequest msg);
    void setApmConfig(BVCU_ApmParam config);
}
