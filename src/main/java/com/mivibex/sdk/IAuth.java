/*
 * Authorization API plus its result codes. setAuthEventCallback registers the BVAuth_EventCallback
 * whose OnEvent carries an int result, and auth sends a request with a Context. The codes fall
 * into separate bands: 1 to 23 for request failures, 51 to 57 for registration, 101 to 109 for
 * login, 151 and 152 for keep-alive, 250 to 252 and 260 to 261 for key and local state, and 1024
 * upward for success.
 */
package com.mivibex.sdk;

import android.content.Context;

import com.mivibex.sdk.bean.BVAuth_Request;

public interface IAuth {
    void setAuthEventCallback(BVAuth_EventCallback callback);
    int auth(Context context, BVAuth_Request request);
    String GetModuleList(int flag);
    int SetAuthIDAndKey(int auth_id, String auth_Key);
    int getAuthID();

    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * inlined into callers.
     */
    int AUTH_Result_Token_Error		= 1; // token错误
    int AUTH_Result_Database_Error	= 2; // DB错误
    int AUTH_Result_Internal_Error	= 3; // 内部错误

    int AUTH_Result_No_Login		= 4;  // 未登陆
    int AUTH_Result_DeSerialize_Fail= 5;  // 解析错误
    int AUTH_Result_Un_Support 		= 6;  // 不支持

    int AUTH_Result_DisConnect		= 7;  // 断线
    int AUTH_Result_Connect_Fail	= 8;  // 连接服务器失败
    int AUTH_Result_Server_Busy		= 9;  // 服务器忙
    int AUTH_Result_Parse_Error		= 10; // 解析错误
    int AUTH_Result_Decrypt_Fail	= 11; // 解密错误
    int AUTH_Result_No_AppInfo		= 12; // 无APP信息
    int AUTH_Result_Not_Found_AppInfo= 13; // 没有发现APPKEY信息
    int AUTH_Result_App_Key_Error	= 14; // APPKEY错误
    int AUTH_Result_App_Status_Error= 15; // APP状态改变
    int AUTH_Result_Not_Found		= 16; // 没有发现卡
    int AUTH_Result_No_Trial_Quota	= 17; // 没有试用次数
    int AUTH_Result_Trial_Expire	= 18; // 试用超期
    int AUTH_Result_Trial_Timeout	= 19; // 试用时间到
    int AUTH_Result_Trial_KickOut	= 20; // 挤掉了试用
    int AUTH_Result_Trail_Deny		= 21; // 拒绝试用
    int AUTH_Result_Type_Error		= 22; // 试用错误
    /**
     * Uses the AU_ prefix, unlike its neighbours, so a search for AUTH_Result misses it.
     */
    int AU_Result_No_WriteBack_Times= 23; // 写卡次数没有

    int AUTH_Result_OK				= 1024; // 成功
    /**
     * Evaluates to 1025, one above AUTH_Result_OK.
     */
    int AUTH_Result_Trail_OK		= AUTH_Result_OK + 1;  // 试用成功

    // 加密狗端注册操作返回值
    int AUTH_RResult_Register_FAIL	= 51; // 注册失败
    int AUTH_RResult_Register_Wait	= 52; // 注册已经添加到注册队列
    int AUTH_RResult_Register_Timeout = 53; // 注册超时
    int AUTH_RResult_Register_Have_Registed = 54; // 已经注册过
    int AUTH_RResult_Register_No_Cert = 55; 	// 没有证书
    int AUTH_RResult_Register_Internal_Error = 56; // 内部处理错误
    int AUTH_RResult_Register_Not_Original_Cert = 57; // PU端注册非原始加密狗

    //加密狗操作注册结果返回值
    int AUTH_Result_Have_Login		= 101; // 已经登陆
    int AUTH_Result_Cert_State_Error= 102; // 证书状态错误
    int AUTH_Result_Cert_TimeOut_Error = 103; // 证书超期
    int AUTH_Result_No_SerialNumber = 104; // 无序列号
    int AUTH_Result_Login_FAIL		= 105; // 登陆失败
    int AUTH_Result_Revoke_Authorization = 106; // 取消认证
    int AUTH_Result_Pause_Authorization = 107; // 暂停认证
    int AUTH_Result_Login_Elsewhere	= 108;	// 已经在其它地方登陆
    int AUTH_Result_Cert_UseUp		= 109;	// 证书用完




    //keyState判定
    int AUTH_Result_Key_State_Error	= 250;  //key状态错误
    int AUTH_Result_Key_Expire		= 251;  //Key时间到
    int AUTH_Result_Key_UseUp		= 252;  //key可用数量用完

    //state判定
    int AUTH_Result_Local_Status	= 260;  //state状态错误
    int AUTH_Result_Local_Expire	= 261;  //state时间到


    // 心跳消息
    int AUTH_Result_KeepAlive_No_Token = 151; // token不存在
    int AUTH_Result_KeepAlive_No_Session = 152; // session不存在

    //验证结果
    int AUTH_Result_FAIL			= 0;

    //证书类型
    int CERT_TYPE_TRIAL             = 0x10000;
    /**
     * 0x10000 is 65536 and 0x10001 is 65537, so the two differ only in the lowest bit, while -1
     * marks an invalid type.
     */
    int CERT_TYPE_REGISTERED        = 0x10001;
    int CERT_TYPE_ERROR             = -1;
}
