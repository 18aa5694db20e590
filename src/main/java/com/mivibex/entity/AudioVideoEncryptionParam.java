package com.mivibex.entity;

//语音视频加密参数
public class AudioVideoEncryptionParam {
    //加密开启
    public boolean bEnable;
    //加密密钥
    public String szKey = "";
}
