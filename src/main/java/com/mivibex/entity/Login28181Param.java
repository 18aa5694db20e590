package com.mivibex.entity;

/**
 * GB/T 28181 login settings, saved as JSON under "28181_login_param". Field names are the JSON keys.
 */
public class Login28181Param {
    private String serverIpAddr;
    private int serverPort;
    private String localIp;
    private int localPort;
    // SIP server ID.
    private String serverId;
    // SIP domain: the first 10 digits of the server ID.
    private String serverDomain;
    private String userName;
    private String authenticationId;
    private String passWord;
    // Milliseconds.
    private int timeout;
    // Seconds a registration stays valid.
    private int registerValidityPeriod;
    // Seconds between heartbeats.
    private int heartbeatCycle;
    // Heartbeats missed before the link counts as lost.
    private int heartbeatTimeoutCount;
    private String deviceCodingId;
    private String videoChannelCodingId;
    private String audioChannelCodingId;
    private String alarmChannelCodingId;
    // Signalling transport: 0 TCP, 1 UDP.
    private int protocolType;
    // Intercom media transport: 0 UDP, 1 TCP.
    private int intercomProtocolType;
    // 0 main stream, 1 sub stream.
    private int dataRate;
    // Media server address from the SDP: 0 the o= field, 1 the c= field.
    private int mediaServerIpField;
    // 0 off, 1 on.
    private int customGPSEnable;
    // 0 off, 1 on.
    private int customGPServerIPEnable;
    // Seconds between GPS reports.
    private int customGPSCycle;
    // Local RTP port: 0 any, 1 fixed, 2 from a range.
    private int rtpPortType;
    private int rtpFixedPort;
    private int rtpMinPort;
    private int rtpMaxPort;

    public String getServerIpAddr() {
        return serverIpAddr;
    }

    public void setServerIpAddr(String serverIpAddr) {
        this.serverIpAddr = serverIpAddr;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerDomain() {
        return serverDomain;
    }

    public void setServerDomain(String serverDomain) {
        this.serverDomain = serverDomain;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAuthenticationId() {
        return authenticationId;
    }

    public void setAuthenticationId(String authenticationId) {
        this.authenticationId = authenticationId;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRegisterValidityPeriod() {
        return registerValidityPeriod;
    }

    public void setRegisterValidityPeriod(int registerValidityPeriod) {
        this.registerValidityPeriod = registerValidityPeriod;
    }

    public int getHeartbeatCycle() {
        return heartbeatCycle;
    }

    public void setHeartbeatCycle(int heartbeatCycle) {
        this.heartbeatCycle = heartbeatCycle;
    }

    public int getHeartbeatTimeoutCount() {
        return heartbeatTimeoutCount;
    }

    public void setHeartbeatTimeoutCount(int heartbeatTimeoutCount) {
        this.heartbeatTimeoutCount = heartbeatTimeoutCount;
    }

    public String getDeviceCodingId() {
        return deviceCodingId;
    }

    public void setDeviceCodingId(String deviceCodingId) {
        this.deviceCodingId = deviceCodingId;
    }

    public String getVideoChannelCodingId() {
        return videoChannelCodingId;
    }

    public void setVideoChannelCodingId(String videoChannelCodingId) {
        this.videoChannelCodingId = videoChannelCodingId;
    }

    public String getAudioChannelCodingId() {
        return audioChannelCodingId;
    }

    public void setAudioChannelCodingId(String audioChannelCodingId) {
        this.audioChannelCodingId = audioChannelCodingId;
    }

    public String getAlarmChannelCodingId() {
        return alarmChannelCodingId;
    }

    public void setAlarmChannelCodingId(String alarmChannelCodingId) {
        this.alarmChannelCodingId = alarmChannelCodingId;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public int getIntercomProtocolType() {
        return intercomProtocolType;
    }

    public void setIntercomProtocolType(int intercomProtocolType) {
        this.intercomProtocolType = intercomProtocolType;
    }

    public int getDataRate() {
        return dataRate;
    }

    public void setDataRate(int dataRate) {
        this.dataRate = dataRate;
    }

    public int getMediaServerIpField() {
        return mediaServerIpField;
    }

    public void setMediaServerIpField(int mediaServerIpField) {
        this.mediaServerIpField = mediaServerIpField;
    }

    public int getCustomGPSEnable() {
        return customGPSEnable;
    }

    public void setCustomGPSEnable(int customGPSEnable) {
        this.customGPSEnable = customGPSEnable;
    }

    public int getCustomGPServerIPEnable() {
        return customGPServerIPEnable;
    }

    public void setCustomGPServerIPEnable(int customGPServerIPEnable) {
        this.customGPServerIPEnable = customGPServerIPEnable;
    }

    public int getCustomGPSCycle() {
        return customGPSCycle;
    }

    public void setCustomGPSCycle(int customGPSCycle) {
        this.customGPSCycle = customGPSCycle;
    }

    public int getRtpPortType() {
        return rtpPortType;
    }

    public void setRtpPortType(int rtpPortType) {
        this.rtpPortType = rtpPortType;
    }

    public int getRtpFixedPort() {
        return rtpFixedPort;
    }

    public void setRtpFixedPort(int rtpFixedPort) {
        this.rtpFixedPort = rtpFixedPort;
    }

    public int getRtpMinPort() {
        return rtpMinPort;
    }

    public void setRtpMinPort(int rtpMinPort) {
        this.rtpMinPort = rtpMinPort;
    }

    public int getRtpMaxPort() {
        return rtpMaxPort;
    }

    public void setRtpMaxPort(int rtpMaxPort) {
        this.rtpMaxPort = rtpMaxPort;
    }
}
