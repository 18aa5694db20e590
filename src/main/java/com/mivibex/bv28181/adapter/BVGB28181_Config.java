package com.mivibex.bv28181.adapter;

/**
 * Stack settings; the int flags act as booleans, times are in seconds, and keepalive loss is
 * counted in heartbeats.
 */
public class BVGB28181_Config {

    /*版本*/
    public int version;

    /*启用远端 IP*/
    public int bEnableRemoteIp;

    /*启用 GM 证书进行 https(tls)连接,服务器证书和客户端证书必须设置*/
    public int bEnableGM;

    /*注册时效开启*/
    public int bEnableRefreshRegister;

    /*心跳包丢失多少次*/
    public int maxKeepaliveCount;

    /*心跳间隔时间 秒*/
    public int keepaliveTime;

    /*注册时效,秒*/
    public int registerTime;

    /*启用SPS\PPS前置拆分*/
    public int bEnableSPSPPSSplit;

    /*启用PS-->ES音频合并标记*/
    public int bEnablePSAudioMerge;

    /*合流编码*/
    public int bEnableComStream;
}
