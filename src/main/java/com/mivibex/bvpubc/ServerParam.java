/*
 * Carries the server address as text and the port as an int.
 */
package com.mivibex.bvpubc;

/**
 * 视频中转服务器参数
 */
public class ServerParam {
    public String szIP;
    public int iPort;
}
