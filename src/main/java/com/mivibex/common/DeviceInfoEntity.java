package com.mivibex.common;

/**
 * A device number with the SIM card number it was configured with; kept in the SMS setting
 * history.
 */
public class DeviceInfoEntity {
    private String deviceNumber;
    private String cardNumber;

    public DeviceInfoEntity(String deviceNumber, String cardNumber) {
        this.deviceNumber = deviceNumber;
        this.cardNumber = cardNumber;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Text of the history drop-down: "deviceNumber(cardNumber)".
     */
    public String getHistoryItem() {
        return deviceNumber + "(" + cardNumber + ")";
    }
}
