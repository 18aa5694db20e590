package com.mivibex.libbvface.common;

/**
 * ordinal() follows declaration order, so append new constants at the end to keep existing
 * ordinals unchanged.
 */
public enum FaceStateType {
    // 激活结果
    Active_Result,
    // 初始化错误
    Init_Result_Fail,
    // 全图上传成功
    Upload_Full_Photo_Success,
    // 只有人脸的照片上传成功
    Upload_Head_Photo_Success,
    // 手动模式，未检测到人脸
    Manual_No_Face,
    // 手动模式，检测人脸失败
    Manual_Face_Detected_Fail,
    // 手动模式，特征提取失败
    Manual_Extract_Face_Feature_Fail,

    // 自动模式，无人脸
    Auto_No_Face,
    // 自动模式，检测人脸失败
    Auto_Face_Detected_Fail,
    // 自动模式，特征提取失败
    Auto_Extract_Face_Feature_Fail,

    // 对比成功
    Comparison_Success,
    // 对比无目标
    Comparison_No_Target,
    // 检测到人脸
    Face_Detected

}
