/*
 * Plain data holder grouping a device's NTRIP correction-server login, MQTT broker connection and
 * position-reporting settings.
 */
package com.mivibex.bvpubc;

public class NtripMqttParam {
    public String deviceId;
    public boolean mixLocation;//是否开启 ntrip+rtk融合定位
    public int reportFrequency;//位置上报频率，单位：秒
    public String ntripIp;
    public int ntripPort;
    public String ntripUsername;
    public String ntripPassword;
    public String ntripMountPoint;
    public String mqttIp;
    public int mqttPort;
    /**
     * MQTT quality-of-service level, which the protocol limits to 0, 1 or 2.
     */
    public int mqttQos;
    public String mqttUserName;//mqtt用户名
    public String mqttPassword;//mqtt密码
    public String hatId;
}
