package com.mivibex.libbvface.entity;

public class PostFileSubInfoEntity
{

    public String DeviceID;//设备ID(能获取到则上传)
    public String ShotTime;//抓拍时间
    /**
     * Primitive ints, so an unset width or height holds 0.
     */
    public int Width;//文件宽
    public int Height;//文件高
    public String StoragePath;//存储路径
    public String FileFormat;//文件格式后缀

}
