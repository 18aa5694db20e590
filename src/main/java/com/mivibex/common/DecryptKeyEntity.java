package com.mivibex.common;

/**
 * A device and the key that decrypts its audio and video; stored by DecryptKeyDBTools.
 */
public class DecryptKeyEntity {
    private String deviceNumber;
    private String decryptKey;
    // Name shown in the list.
    private String outlineTitle;
    private int onlineStatus;

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getDecryptKey() {
        return decryptKey;
    }

    public void setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
    }

    public String getOutlineTitle() {
        return outlineTitle;
    }

    public void setOutlineTitle(String outlineTitle) {
        this.outlineTitle = outlineTitle;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }
}
