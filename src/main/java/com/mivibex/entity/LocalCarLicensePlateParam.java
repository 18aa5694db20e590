package com.mivibex.entity;

//本地车牌识别相关设置
public class LocalCarLicensePlateParam {
    /*
        是否允许识别
    */
    public boolean bEnable;

    /*
       是否允许手动抓拍
    */
    public boolean bManualMode;

    /*
        是否自动抓拍
    */
    public boolean bAutoMode;

    /*
        是否推送全部车牌信息
    */
    public boolean bUploadAll;

    /*
        是否向服务端推送信息
    */
    public boolean bUpload;

}
