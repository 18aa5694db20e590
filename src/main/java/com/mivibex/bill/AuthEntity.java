/*
 * A mutable holder for one authorization result: the mechanism and its parameter, a status code,
 * an integer token, the number of available keys and a key status. It has no logic beyond getters
 * and setters.
 */
package com.mivibex.bill;

public class AuthEntity {
    /**
     * Candidate values for the auth type; the setter accepts any string.
     */
    public static String AUTH_TYPE_IMEI = "auth.type.imei";
    public static String AUTH_TYPE_LICENSE = "auth.type.license";
    public static String AUTH_TYPE_TRIAL = "auth.type.trial";

    /**
     * Status codes for iAuthStatus; the getter returns AUTH_STATUS_NONE until setAuthStatus is
     * called.
     */
    public static int AUTH_STATUS_NONE = 0;
    public static int AUTH_STATUS_SUCCESS = 200;
    public static int AUTH_STATUS_FAILED = 401;
    public static int AUTH_STATUS_TIMEOUT = 408;
    public static int AUTH_STATUS_CHECK_ERROR = 400;

    private int iAuthStatus = AUTH_STATUS_NONE;
    private String szAuthType;
    private String szAuthParam;
    private int iToken;

    private int iAuthKeyStatus;

    /**
     * 授权状态
     */
    public int getAuthStatus() {
        return iAuthStatus;
    }

    public void setAuthStatus(int iAuthStatus) {
        this.iAuthStatus = iAuthStatus;
    }

    /**
     * 授权机制
     */
    public String getAuthType() {
        return szAuthType;
    }

    public void setAuthType(String _szAuthType) {
        this.szAuthType = _szAuthType;
    }

    /**
     * 授权参数
     */
    public String getAuthParam() {
        return szAuthParam;
    }

    public void setAuthParam(String _szAuthParam) {
        this.szAuthParam = _szAuthParam;
    }

    /**
     * 授权的token
     */
    public void setToken(int _iToken) {
        iToken = _iToken;
    }

    public int getToken() {
        return iToken;
    }

    /**
     * Like iAuthKeyStatus and iToken, this stays 0 until its setter runs.
     */
    private int iAuthAvailableKeyCount;

    public int getAuthAvailableKeyCount() {
        return iAuthAvailableKeyCount;
    }

    public void setAuthAvailableKeyCount(int iAuthAvailableKeyCount) {
        this.iAuthAvailableKeyCount = iAuthAvailableKeyCount;
    }

    public int getiAuthKeyStatus() {
        return iAuthKeyStatus;
    }

    public void setiAuthKeyStatus(int iAuthKeyStatus) {
        this.iAuthKeyStatus = iAuthKeyStatus;
    }

}
