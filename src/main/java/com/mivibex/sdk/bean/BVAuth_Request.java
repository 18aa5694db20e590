package com.mivibex.sdk.bean;

import com.mivibex.adapter.BVPU_MPUAndroidEntity;

/**
 * Licence (auth) request sent by IAuth.auth. It goes to the native side as JSON, so the field
 * names are the keys the request carries.
 */
public class BVAuth_Request {
    private String szProductKey;
    private String szUserLabel;
    private String szInnerInfo;
    private String szSerialNumber;
    private String szHardwareSN;
    private String szKeyID;
    private String szAppDeviceID;
    private String szSoftwareVersion;
    private String szAppType;
    private String szDeveloperAppID;
    private String szDeveloperRsaN;
    private String szDeveloperRsaE;
    private BVPU_MPUAndroidEntity stEntity;

    public String getSzProductKey() {
        return szProductKey;
    }

    public void setSzProductKey(String szProductKey) {
        this.szProductKey = szProductKey;
    }

    public String getUserLabel() {
        return szUserLabel;
    }

    public void setUserLabel(String szUserLabel) {
        this.szUserLabel = szUserLabel;
    }

    public String getSzInnerInfo() {
        return szInnerInfo;
    }

    public void setSzInnerInfo(String szInnerInfo) {
        this.szInnerInfo = szInnerInfo;
    }

    public String getSzSerialNumber() {
        return szSerialNumber;
    }

    public void setSzSerialNumber(String szSerialNumber) {
        this.szSerialNumber = szSerialNumber;
    }

    public String getSzHardwareSN() {
        return szHardwareSN;
    }

    public void setSzHardwareSN(String szHardwareSN) {
        this.szHardwareSN = szHardwareSN;
    }

    public String getSzKeyID() {
        return szKeyID;
    }

    public void setSzKeyID(String szKeyID) {
        this.szKeyID = szKeyID;
    }

    public String getSzAppDeviceID() {
        return szAppDeviceID;
    }

    public void setSzAppDeviceID(String szAppDeviceID) {
        this.szAppDeviceID = szAppDeviceID;
    }

    public String getSzSoftwareVersion() {
        return szSoftwareVersion;
    }

    public void setSzSoftwareVersion(String szSoftwareVersion) {
        this.szSoftwareVersion = szSoftwareVersion;
    }

    public String getSzAppType() {
        return szAppType;
    }

    public void setSzAppType(String szAppType) {
        this.szAppType = szAppType;
    }

    public String getSzDeveloperAppID() {
        return szDeveloperAppID;
    }

    public void setSzDeveloperAppID(String szDeveloperAppID) {
        this.szDeveloperAppID = szDeveloperAppID;
    }

    public String getSzDeveloperRsaN() {
        return szDeveloperRsaN;
    }

    public void setSzDeveloperRsaN(String szDeveloperRsaN) {
        this.szDeveloperRsaN = szDeveloperRsaN;
    }

    public String getSzDeveloperRsaE() {
        return szDeveloperRsaE;
    }

    public void setSzDeveloperRsaE(String szDeveloperRsaE) {
        this.szDeveloperRsaE = szDeveloperRsaE;
    }

    public BVPU_MPUAndroidEntity getStEntity() {
        return stEntity;
    }

    public void setStEntity(BVPU_MPUAndroidEntity stEntity) {
        this.stEntity = stEntity;
    }
}
