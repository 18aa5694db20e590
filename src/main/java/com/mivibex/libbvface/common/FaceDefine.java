/*
 * Holds shared constants for the face module: a business sub-type setting and the key names of
 * stored face settings.
 */
package com.mivibex.libbvface.common;

/**
 * BV_FACE_SUB_TYPE is the only non-final field: it starts empty and any code can reassign it at
 * run time, so readers see whatever was last set, while BV_FACE_SUB_TYPE_THERMAL_CAM is fixed. The
 * BV_FACE_SHARE_KEY_* values are plain String keys matching the key parameter of the
 * FaceSharedTools getters and setters. Each must stay unique, since two settings sharing one key
 * would read and overwrite each other.
 */
public class FaceDefine {
    // 业务类型
    public static String BV_FACE_SUB_TYPE = "";

    // 业务类型
    public static final String BV_FACE_SUB_TYPE_THERMAL_CAM = "ThermalCam";

    // 人脸识别激活key
    public static final String BV_FACE_SHARE_KEY_FACE_ACTIVE_KEY = "bv.face.active.key";
    // 人脸识别开关
    public static final String BV_FACE_SHARE_KEY_FACE_CHECK = "bv.face.check";
    // 人脸识别对比开关
    public static final String BV_FACE_SHARE_KEY_FACE_COMPARE = "bv.face.compare";
    // 本地人脸识别报警
    public static final String BV_FACE_SHARE_KEY_LOCAL_FACE_ALARM = "bv.local.face.alarm";
    // 人脸识别对比阈值
    public static final String BV_FACE_SHARE_KEY_FACE_COMPARE_VALUE = "bv.face.compare.value";
    // 服务器最近一次对比阈值
    public static final String BV_FACE_SHARE_KEY_FACE_SERVER_LAST_COMPARE_VALUE = "bv.face.compare.server.last.value";
    // 人脸识别手动模式
    public static final String BV_FACE_SHARE_KEY_FACE_MANUAL_MODE = "bv.face.manual.mode";
    // 人脸识别自动模式
    public static final String BV_FACE_SHARE_KEY_FACE_AUTO_MODE = "bv.face.auto.mode";
    // 人脸识别报警展示
    public static final String BV_FACE_SHARE_KEY_FACE_SHOW_ALARM = "bv.face.show.alarm";
    // 保存的特征库ID
    public static final String BV_FACE_SHARE_KEY_FACE_GROUP_LIST = "bv.face.group.list";
    // 人脸识别是否上传人脸
    public static final String BV_FACE_SHARE_KEY_FACE_UPLOAD = "bv.face.upload";
    // 是否上传全景图
    public static final String BV_FACE_SHARE_KEY_FACE_UPLOAD_ALL = "bv.face.upload.all";
    // 人脸识别服务器IP
    public static final String BV_FACE_SHARE_KEY_FACE_UPLOAD_IP = "bv.face.upload.ip";
    // 人脸识别服务器端口号
    public static final String BV_FACE_SHARE_KEY_FACE_UPLOAD_PORT = "bv.face.upload.port";
}
