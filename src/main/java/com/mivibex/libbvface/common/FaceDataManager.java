/*
 * Keeps a single process-wide store of face JPEG files and fetches face images from a server into
 * it. The store sits under one root directory with four folders: mini, images, recognized and
 * capture. setSaveRootPath derives all four folder paths and creates them. The per-folder path
 * getters then feed the existence checks, bitmap decoding, the base64 save of recognition images
 * and the two download tasks. Every file path passes through resolveJpgPath, which appends .jpg to
 * the id and rejects ids that resolve outside their folder. Download outcomes reach the caller
 * only as integer codes through DownloadCallback.
 */
package com.mivibex.libbvface.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.libbvface.entity.FaceDataRecord;
import com.mivibex.libbvface.util.FaceHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.WebSocket;

public class FaceDataManager {

    private static final String TAG = "FaceDataManager";

    /**
     * 图片文件接口
     */
    private static final String GET_FILE = "/bvalg/v2/file/{uid}";  // 人脸原图

    /**
     * 小图文件接口
     */
    private static final String GET_MINI_FILE = "/bvalg/v2/file/mini/{uid}";


    private static FaceDataManager instance;

    /**
     * Lazily creates the one instance under the class lock; only the first caller's context is
     * used, and context arguments on later calls are ignored.
     */
    public static synchronized FaceDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new FaceDataManager(context);
        }
        return instance;
    }

    private final Object httpApiLock = new Object();
    private final Context context;

    // http url
    private String httpUrl;
    // https url
    private String httpsUrl;
    // 保存数据的根目录
    private String cacheRootPath;
    // 保存的人脸小图文件目录
    private String cacheMiniPath;
    // 保存的人脸图片文件目录
    private String cacheImagePath;
    // 保存的人脸识别结果文件目录
    private String cacheRecognizedPath;
    // 保存的抓拍人脸图片文件目录
    private String cacheCapturePath;


    /**
     * websocket 连接
     */
    private WebSocket alarmWebSocket;


    // token
    private String token;


    private FaceDataManager(Context context) {
        // Stores the application context rather than the passed one, so an activity handed to
        // getInstance is not kept by the singleton.
        this.context = context.getApplicationContext();

        // 设置默认的保存数据根目录
        setSaveRootPath(context.getCacheDir().getAbsolutePath());
    }

    /**
     * 创建缓存目录
     */
    private void createPath() {
        // Creates each folder only when missing; mkdirs also builds any absent parents, so a
        // brand-new root works too.
        File fileMini = new File(cacheMiniPath);
        if (!fileMini.exists()) {
            fileMini.mkdirs();
        }
        File fileImage = new File(cacheImagePath);
        if (!fileImage.exists()) {
            fileImage.mkdirs();
        }
        File fileRecognized = new File(cacheRecognizedPath);
        if (!fileRecognized.exists()) {
            fileRecognized.mkdirs();
        }
        File fileCapture = new File(cacheCapturePath);
        if (!fileCapture.exists()) {
            fileCapture.mkdirs();
        }
    }

    /**
     * 设置保存的根文件目录
     *
     * @param rootPath 保存文件的根目录
     */
    public void setSaveRootPath(String rootPath) {
        // Strips one trailing slash so the joins below produce single separators, e.g.
        // "/data/cache/" becomes "/data/cache" and the mini folder "/data/cache/mini". A null
        // rootPath throws NullPointerException here.
        if (rootPath.endsWith("/")) {
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }

        Log.d(TAG, "set root path: " + rootPath);

        // All four folder fields change together; paths returned earlier still point at the old
        // root, and files already saved there are not moved.
        this.cacheRootPath = rootPath;
        this.cacheMiniPath = rootPath + "/mini";
        this.cacheImagePath = rootPath + "/images";
        this.cacheRecognizedPath = rootPath + "/recognized";
        this.cacheCapturePath = rootPath + "/capture";

        createPath();
    }

    /**
     * 拼接目录下的jpg文件路径，并确认该文件位于目录之内
     */
    private static String resolveJpgPath(String dirPath, String name) {
        File dir = new File(dirPath);
        File file = new File(dir, name + ".jpg");
        try {
            // Compares canonical forms so ".." segments and symbolic links are resolved before the
            // check, e.g. name "../x" under "/c/mini" resolves to "/c/x.jpg", which does not start
            // with "/c/mini/" and is rejected. Adding the separator to the prefix also rejects a
            // sibling folder such as "/c/mini2".
            String dirCanonical = dir.getCanonicalPath();
            if (!file.getCanonicalPath().startsWith(dirCanonical + File.separator)) {
                throw new IllegalArgumentException("invalid file name: " + name);
            }
        } catch (IOException e) {
            // An IOException while canonicalizing is reported as the same
            // IllegalArgumentException, so callers handle one exception type.
            throw new IllegalArgumentException("invalid file name: " + name, e);
        }
        // Returns the joined string rather than the canonical one, so the result keeps the folder
        // path exactly as configured.
        return dirPath + "/" + name + ".jpg";
    }

    /**
     * 判断是否存在人脸小图文件
     *
     * @param uid 文件的uid
     * @return
     */
    public boolean isExistMiniFile(String uid) {
        // A rejected uid throws IllegalArgumentException here instead of returning false; the same
        // holds for the other isExist methods.
        return new File(getMiniFilePath(uid)).exists();
    }

    /**
     * 获取人脸小图文件的路径
     *
     * @param uid 文件的uid
     * @return
     */
    public String getMiniFilePath(String uid) {
        return resolveJpgPath(cacheMiniPath, uid);
    }


    /**
     * 获取人脸小图的bitmap
     *
     * @param uid 文件的uid
     * @return
     */
    public Bitmap getMiniFileBitmap(String uid) {
        // decodeFile returns null when the file is missing or cannot be decoded as an image, while
        // a rejected uid throws instead.
        return BitmapFactory.decodeFile(getMiniFilePath(uid));
    }

    /**
     * 判断是否存在人脸图片文件
     *
     * @param uid 文件的uid
     * @return
     */
    public boolean isExistImageFile(String uid) {
        return new File(getImageFilePath(uid)).exists();
    }

    /**
     * 获取人脸图片文件的路径
     *
     * @param uid 文件的uid
     * @return
     */
    public String getImageFilePath(String uid) {
        return resolveJpgPath(cacheImagePath, uid);
    }

    /**
     * 获取人脸图片的bitmap
     *
     * @param uid 文件的uid
     * @return
     */
    public Bitmap getImageFileBitmap(String uid) {
        return BitmapFactory.decodeFile(getImageFilePath(uid));
    }

    /**
     * 判断是否存在人脸识别比对文件
     *
     * @param uid 文件的uid
     * @return
     */
    public boolean isExistRecognizedFile(String uid) {
        return new File(getRecognizedFilePath(uid)).exists();
    }

    /**
     * 获取人脸识别比对文件
     *
     * @param uid 文件的uid
     * @return
     */
    public String getRecognizedFilePath(String uid) {
        return resolveJpgPath(cacheRecognizedPath, uid);
    }

    /**
     * 获取人脸识别比对的bitmap
     *
     * @param uid 文件的uid
     * @return
     */
    public Bitmap getRecognizedFileBitmap(String uid) {
        return BitmapFactory.decodeFile(getRecognizedFilePath(uid));
    }

    /**
     * 判断是否存在本地抓拍的人脸文件
     *
     * @param uid 文件的uid
     * @return
     */
    public boolean isExistCaptureFile(String uid) {
        return new File(getCaptureFilePath(uid)).exists();
    }

    /**
     * 获取本地抓拍的人脸文件
     *
     * @param uid 文件的uid
     * @return
     */
    public String getCaptureFilePath(String uid) {
        return resolveJpgPath(cacheCapturePath, uid);
    }

    /**
     * 获取人脸本地抓拍的bitmap
     *
     * @param uid 文件的uid
     * @return
     */
    public Bitmap getCaptureFileBitmap(String uid) {
        return BitmapFactory.decodeFile(getCaptureFilePath(uid));
    }

    /**
     * 保存服务器对比返回的图片文件
     *
     * @param faceGroupId 特征库ID
     * @param uid     人脸图片uid
     * @param base64Bitmap bitmap的base64
     * @return 保存后的FaceDataRecord对象
     */
    public FaceDataRecord saveRecognizedFileBitmap(String faceGroupId, String uid, String base64Bitmap) {

        FaceDataRecord faceDataRecord = new FaceDataRecord();

        try {
            // 文件名：特征库ID_uid
            String fileName = faceGroupId + "_" + uid;

            File output = new File(getRecognizedFilePath(fileName));

            // The record keeps the bare uid, not the combined file name.
            faceDataRecord.setUid(uid);

            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // below turns into a null return.
            byte[] data = Base64.decode(base64Bitmap, Base64.DEFAULT);

            faceDataRecord.setFileSize(data.length);

            if (!output.exists()) {
                output.createNewFile();
            }

            faceDataRecord.setLocalPath(output.getAbsolutePath());

            // FileOutputStream truncates an existing file, so saving the same group and uid again
            // overwrites the earlier image.
            try (FileOutputStream fos = new FileOutputStream(output)) {
                fos.write(data);
            }
        } catch (Exception e) {
            // Any failure (a rejected name, bad base64 or an I/O error) is logged and yields null
            // instead of a partly filled record.
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }

        return faceDataRecord;
    }

    /**
     * 添加下载人脸图片的任务
     *
     * @param uid 文件的uid
     */
    public void addDownloadImageFileTask(String uid, DownloadCallback callback) {
        String rootUrl = FaceHttpUtils.getRootUrl();
        // Reports code 1 when no server root URL is configured, without attempting a download.
        if (TextUtils.isEmpty(rootUrl)) {
            if (callback != null) {
                callback.onResult(1);
            }
            return;
        }
        // e.g. uid "abc" gives rootUrl + "/bvalg/v2/file/abc".
        String downloadUrl = rootUrl + GET_FILE.replace("{uid}", uid);
        String filePath;
        try {
            // A uid rejected by resolveJpgPath reports 4 before any request is made.
            filePath = getImageFilePath(uid);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onResult(4);
            }
            return;
        }
        FaceHttpUtils.download(downloadUrl, null, new File(filePath), new FaceHttpUtils.DownloadListener() {
            @Override
            public void onSuccess(File file) {
                if (callback == null) {
                    return;
                }
                // A downloaded file that FileUtils judges to be text is deleted, so
                // isExistImageFile will not report it, and 4 is reported instead of 0.
                if (FileUtils.isTextFile(file)) {
                    file.delete();
                    callback.onResult(4);
                    return;
                }
                callback.onResult(0);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onResult(4);
                }
            }
        });

        Log.d(TAG, "download face image uid: " + uid);
    }

    /**
     * 添加下载人脸小图的任务
     *
     * @param uid 文件的uid
     */
    public void addDownloadMiniImageFileTask(String uid, DownloadCallback callback) {
        // Follows the same flow and result codes as addDownloadImageFileTask, but uses the
        // mini-file endpoint and the mini folder.
        String rootUrl = FaceHttpUtils.getRootUrl();
        if (TextUtils.isEmpty(rootUrl)) {
            if (callback != null) {
                callback.onResult(1);
            }
            return;
        }
        String downloadUrl = rootUrl + GET_MINI_FILE.replace("{uid}", uid);
        String filePath;
        try {
            filePath = getMiniFilePath(uid);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onResult(4);
            }
            return;
        }
        FaceHttpUtils.download(downloadUrl, null, new File(filePath), new FaceHttpUtils.DownloadListener() {
            @Override
            public void onSuccess(File file) {
                if (callback == null) {
                    return;
                }
                if (FileUtils.isTextFile(file)) {
                    file.delete();
                    callback.onResult(4);
                    return;
                }
                callback.onResult(0);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onResult(4);
                }
            }
        });

        Log.d(TAG, "download face mini image uid: " + uid);
    }

    /**
     * Only codes 0, 1 and 4 are reported by this class.
     */
    public interface DownloadCallback {
        /**
         * @param result 0：成功；1：地址为空；4：失败或下载到的是文本文件;
         */
        void onResult(int result);
    }

}
