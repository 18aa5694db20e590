/*
 * Face module settings kept as static fields shared across the package, with a lazily created
 * instance that copies them to and from key-value storage through FaceSharedTools. loadFaceParam
 * fills mLocalFaceParam from stored keys, falling back to mDefaultFaceParam's field for any
 * missing key, and also reads the server similarity values. saveFaceParam writes the same
 * LocalFaceParam keys back and stores the similarity as a whole percentage. Load and save share
 * one FaceSharedTools, built from the context of whichever of the two is called first.
 */
package com.mivibex.libbvface;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.mivibex.libbvface.common.FaceSharedTools;
import com.mivibex.libbvface.entity.LocalFaceParam;

/**
 * 配置文件单例
 */

public class FaceConfig {

    protected static double dLongitude = 0;       // 经度
    protected static double dLatitude = 0;        // 纬度
    protected static double dAltitude = 0;        // 高度
    protected static double dSpeed = 0;           // 速度
    protected static int iDrawTopCoordinateCorrection = 0;         // 绘制人脸图像矩形框顶部坐标微调
    protected static int iDrawBottomCoordinateCorrection = 0;      // 绘制人脸图像矩形框底部坐标微调

    /**
     * Creates the instance on first call; the static settings exist and can be read without it.
     */
    protected static FaceConfig getInstance() {
        if (faceConfig == null) {
            faceConfig = new FaceConfig();
        }
        return faceConfig;
    }

    /**
     * Current settings, overwritten field by field by loadFaceParam and written out by
     * saveFaceParam.
     */
    protected static LocalFaceParam mLocalFaceParam = new LocalFaceParam();

    /**
     * Never written here; each of its fields is the fallback value for the matching key when
     * nothing is stored yet.
     */
    protected static LocalFaceParam mDefaultFaceParam = new LocalFaceParam();

    /**
     * Both folders lie under the external storage root as returned when the class is initialised.
     */
    protected static String szFaceComparisonPath = Environment.getExternalStorageDirectory() + "/BvFace/comparison_face";       // 比对人脸图像文件夹路径
    protected static String szFaceSpecimenPath = Environment.getExternalStorageDirectory() + "/BvFace/specimen_face";           // 留样人脸图像文件夹路径

    protected static String szDeviceID = "0000000";               // 设备ID (全零)
    protected static String szUserName = "";                      // 设备用户名
    protected static String szAppTypePrefix = "UA_";
    protected static String szGpsAddress = "";

    /**
     * -1 is the default value for both rotation angles.
     */
    protected static int iFullPhotoRotationAngle = -1;             // 相机拍摄全景相片旋转角度, 默认-1

    protected static int iRegisterTakePhotoRotationAngle = -1;     // 本地注册，相机拍摄人脸相片旋转角度, 默认-1

    /**
     * Kept as a fraction from 0 to 1, while storage holds it as an integer percentage; 0.70
     * applies until loadFaceParam runs.
     */
    protected static float fServerFaceSimilar = 0.70f;             // 服务器人脸相似度 0~1
    protected static float fServerLastFaceSimilar = 0;             // 服务器上一次人脸相似度

    private static FaceConfig faceConfig;

    private FaceConfig() {

    }

    /**
     * Built on the first load or save using that call's context; later contexts are ignored.
     */
    private FaceSharedTools sharedTools;

    /**
     * 加载本地配置文件
     */
    protected void loadFaceParam(Context context) {
        if (sharedTools == null) {
            sharedTools = new FaceSharedTools(context);
        }

        // Keys are read one by one, so a key that was never saved takes the default while keys
        // that were saved keep their stored values.
        mLocalFaceParam.bFaceCheck = sharedTools.getShareBoolean("bv.face.check", mDefaultFaceParam.bFaceCheck);
        mLocalFaceParam.bFaceUpload = sharedTools.getShareBoolean("bv.face.upload", mDefaultFaceParam.bFaceUpload);
        mLocalFaceParam.bFaceUploadAll = sharedTools.getShareBoolean("bv.face.upload.all", mDefaultFaceParam.bFaceUploadAll);
        mLocalFaceParam.bFaceCompare = sharedTools.getShareBoolean("bv.face.compare", mDefaultFaceParam.bFaceCompare);
        mLocalFaceParam.bFaceAutoMode = sharedTools.getShareBoolean("bv.face.auto.mode", mDefaultFaceParam.bFaceAutoMode);
        mLocalFaceParam.bFaceManualMode = sharedTools.getShareBoolean("bv.face.manual.mode", mDefaultFaceParam.bFaceManualMode);
        mLocalFaceParam.bFaceShowAlarm = sharedTools.getShareBoolean("bv.face.show.alarm", mDefaultFaceParam.bFaceShowAlarm);
        mLocalFaceParam.bLocalFaceAlarm = sharedTools.getShareBoolean("bv.local.face.alarm", mDefaultFaceParam.bLocalFaceAlarm);

        mLocalFaceParam.szUploadIP = sharedTools.getShareString("bv.face.upload.ip", mDefaultFaceParam.szUploadIP);
        mLocalFaceParam.szUploadPort = sharedTools.getShareString("bv.face.upload.port", mDefaultFaceParam.szUploadPort);
        mLocalFaceParam.szActiveKey = sharedTools.getShareString("bv.face.active.key", mDefaultFaceParam.szActiveKey);
        // The stored integer is divided by 100 as a float: a stored 85 gives 0.85, and a missing
        // key gives 70 and so 0.70.
        fServerFaceSimilar = sharedTools.getShareInt("bv.face.compare.value", 70) / 100f;
        Log.i("Face", "loadConfig fServerFaceSimilar=" + fServerFaceSimilar);
        // Unlike the compare value, this one is stored and read directly as a float, defaulting to
        // 0.
        fServerLastFaceSimilar = sharedTools.getShareFloat("bv.face.compare.server.last.value", 0f);
    }

    /**
     * 保存本地配置文件
     */
    protected void saveFaceParam(Context context) {
        if (sharedTools == null) {
            sharedTools = new FaceSharedTools(context);
        }
        // Writes the same keys that loadFaceParam reads, so a save followed by a load returns the
        // same LocalFaceParam values.
        sharedTools.setShareBoolean("bv.face.check", mLocalFaceParam.bFaceCheck);
        sharedTools.setShareBoolean("bv.face.upload", mLocalFaceParam.bFaceUpload);
        sharedTools.setShareBoolean("bv.face.upload.all", mLocalFaceParam.bFaceUploadAll);
        sharedTools.setShareBoolean("bv.face.compare", mLocalFaceParam.bFaceCompare);
        sharedTools.setShareBoolean("bv.face.auto.mode", mLocalFaceParam.bFaceAutoMode);
        sharedTools.setShareBoolean("bv.face.show.alarm", mLocalFaceParam.bFaceShowAlarm);
        sharedTools.setShareBoolean("bv.local.face.alarm", mLocalFaceParam.bLocalFaceAlarm);
        sharedTools.setShareBoolean("bv.face.manual.mode", mLocalFaceParam.bFaceManualMode);

        sharedTools.setShareString("bv.face.upload.ip", mLocalFaceParam.szUploadIP);
        sharedTools.setShareString("bv.face.upload.port", mLocalFaceParam.szUploadPort);
        sharedTools.setShareString("bv.face.active.key", mLocalFaceParam.szActiveKey);
        // The cast truncates toward zero, so 0.855 becomes 85 and loads back as 0.85; precision
        // below one percent is lost.
        sharedTools.setShareInt("bv.face.compare.value", (int) (fServerFaceSimilar * 100));
    }

}
