package com.mivibex.bv28181.adapter;

/**
 * Registration settings with credentials and both endpoints; iCmdProtoType 0 selects UDP, the
 * default, and 1 selects TCP.
 */
public class BVGB28181CSP_SessionParam {

    /*数字证书信息*/
    public BVGB35114CSP_CertInfo certInfo;

    /*CALLID*/
    public String szFrom;

    /*设备或组织编码*/
    public String szTo;

    /*用户名*/
    public String szUserName;

    /*用户密码*/
    public String szPassword;

    /*超时时间*/
    public int iTimeOut;

    /*信令消息协议类型,0:udp(default) 1:tcp*/
    public int iCmdProtoType;

    /*定制数据*/
    public Object pUserData;

    /*对端网络地址*/
    public BVGB28181_ENCFG_Candidate stAddrDst;

    /*本端网络地址*/
    public BVGB28181_ENCFG_Candidate stAddrSrc;

    /*用户代理*/
    public String szUserAgent;
}
