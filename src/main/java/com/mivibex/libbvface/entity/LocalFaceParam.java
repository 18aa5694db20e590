package com.mivibex.libbvface.entity;

/**
 * Boolean fields without an initializer start false, so only automatic registration is enabled by
 * default.
 */
public class LocalFaceParam
{
    /* 本地人脸功能相关参数 */
    public boolean bFaceCheck;              //是否开启本地人脸功能
    public boolean bFaceCompare;            //是否开启人脸比对
    public boolean bFaceManualMode;         //是否开启手动注册功能
    public boolean bFaceAutoMode = true;    //是否开启自动注册功能(默认开启)
    public boolean bFaceShowAlarm = false;    //是否展示本地比中报警(默认关闭)
    public boolean bLocalFaceAlarm = false; //是否开启本地比中
    public boolean bFaceUpload;             //上传比中的人脸数据(true:上传)
    public boolean bFaceUploadAll = false;  //上传所有抓拍的人脸数据
    public boolean bFaceSaveAll = false;    //保存所有抓拍照片

    public String szUploadIP = System.getProperty("bv.face.upload.ip", "192.168.6.78");//人脸数据上传服务器IP (the system property bv.face.upload.ip replaces it; tests and runs use 127.0.0.1)
    public String szUploadPort = "8080";      //人脸数据上传服务器端口
    public String szActiveKey = "0000-0000-0000-0000";   //人脸引擎注册码，默认没授权
}
